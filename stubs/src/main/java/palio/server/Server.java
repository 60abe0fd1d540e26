// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import torn.omea.utils.Threads;

/**
 * The jPalio server stand-in: java -cp <jar> palio.server.Server key=value...
 * Options: port (5465; 0 = any free port), instances (comma list, default "palio"), admin-password (admin),
 * user=login:password:First Last:role1+role2 (repeatable; roles default to designer),
 * connector.NAME=JDBC URL (the SQL connectors of palio.connectors),
 * source.<instance>=<instance> (the instance whose versions the first one sees as its source versions),
 * module.NAME=class and javadoc-port (the modules of palio.modules and the port of their documentation pages),
 * export-dir (where palio.admin-export dumps, default the working directory).
 * It listens on 127.0.0.1 only.
 */
public class Server {
	public static final String VERSION = "jPalio server stand-in 1.0";

	private final Map<String, List<String>> options = new LinkedHashMap<>();
	private final Map<String, Service> services = new ConcurrentHashMap<>();
	private final Map<String, Instance> instances = new LinkedHashMap<>();
	final Set<Connection> connections = ConcurrentHashMap.newKeySet();
	private ServerSocket socket;
	private final ModulesService modules = new ModulesService();

	/** The service registry: add each new service class here. */
	private void registerServices() {
		register(new CommonsService());
		register(new DataService("palio.designer-sql"));
		register(new DataService("palio.versioner-sql"));
		register(new DataService("palio.versioner-source-sql"));
		register(new ExportService());
		register(new ConnectorsService());
		register(new VersionFilesService());
		register(new PortalFilesService());
		register(new CompilerService());
		register(new ExecutorService());
		register(new AdminUsersService());
		register(modules);
	}

	public static void main(String[] args) throws IOException {
		Server server = new Server(args);
		server.start();
		System.out.println(VERSION + " listening on 127.0.0.1:" + server.getPort() + ", instances " + String.join(",", server.getInstanceNames()));
	}

	/** Options as key=value strings (see the class comment). */
	public Server(String... args) {
		for (String a : args) {
			int eq = a.indexOf('=');
			if (eq <= 0) throw new IllegalArgumentException("Expected key=value, got: " + a);
			String key = a.substring(0, eq);
			options.computeIfAbsent(key, k -> new ArrayList<>()).add(a.substring(eq + 1));
		}
		registerServices();
		for (String name : option("instances", "palio").split(",")) {
			if (!name.trim().isEmpty()) instances.put(name.trim(), new Instance(this, name.trim()));
		}
	}

	/** Every value given for the key. */
	public List<String> options(String key) { return options.getOrDefault(key, List.of()); }

	public Set<String> optionKeys() { return options.keySet(); }

	public String option(String key, String defaultValue) {
		List<String> v = options(key);
		return v.isEmpty() ? defaultValue : v.get(v.size() - 1);
	}

	private void register(Service service) { services.put(service.getName(), service); }
	public Service service(String name) { return services.get(name); }

	/** The named instance; null or "" gives the first one. */
	public Instance instance(String name) {
		return name == null || name.isEmpty() ? instances.values().iterator().next() : instances.get(name);
	}

	public Collection<Instance> getInstances() { return instances.values(); }
	public String[] getInstanceNames() { return instances.keySet().toArray(new String[0]); }

	/** Binds 127.0.0.1 on the port option and serves in the background. */
	public synchronized void start() throws IOException {
		socket = new ServerSocket(Integer.parseInt(option("port", "5465")), 50, InetAddress.getLoopbackAddress());
		ServerSocket s = socket;
		modules.startJavadoc(this);
		Threads.startAsynchronous("palio server " + getPort(), false, () -> {
			while (!s.isClosed()) {
				try {
					Connection c = new Connection(this, s.accept());
					connections.add(c);
					Threads.startAsynchronous("palio connection", true, c::run);
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	public synchronized int getPort() { return socket.getLocalPort(); }

	/** Closes the listening socket and every connection. */
	public synchronized void stop() {
		try {
			if (socket != null) socket.close();
			modules.stopJavadoc();
		} catch (IOException e) {
			// already closed
		}
		for (Connection c : new ArrayList<>(connections)) c.close();
	}
}
