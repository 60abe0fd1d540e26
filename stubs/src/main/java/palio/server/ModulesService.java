// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import palio.services.modules.PalioFunctionEntry;
import palio.services.modules.PalioModuleEntry;

import torn.omea.framework.errors.OmeaException;

/**
 * palio.modules: null -> PalioModuleEntry[] of the modules; a module name -> PalioFunctionEntry[], the public static
 * methods of its class. The modules are the Java classes the options module.NAME=class name (default
 * math=java.lang.Math, text=java.lang.String). Their documentation pages are served over HTTP on 127.0.0.1, port
 * javadoc-port (default port+1; 0 when port is 0), at /javadoc/package/Class.html, in the old javadoc layout.
 */
public class ModulesService implements Service {
	private HttpServer http;

	public String getName() { return "palio.modules"; }

	public void serve(ServerCall call) throws Exception {
		Object request = call.listen();
		Map<String, Class<?>> modules = modules(call.getServer());
		if (request == null) {
			call.say(modules.entrySet().stream().map(e -> new PalioModuleEntry(e.getKey(), e.getValue().getName(), version(e.getValue())))
				.toArray(PalioModuleEntry[]::new));
			return;
		}
		Class<?> c = modules.get(request);
		if (c == null) throw new OmeaException("There is no module " + request);
		call.say(Arrays.stream(functions(c)).map(m -> new PalioFunctionEntry(m.getName(), m.getReturnType(), m.getParameterTypes()))
			.toArray(PalioFunctionEntry[]::new));
	}

	static Map<String, Class<?>> modules(Server server) throws ClassNotFoundException {
		Map<String, Class<?>> modules = new LinkedHashMap<>();
		for (String key : server.optionKeys())
			if (key.startsWith("module.")) modules.put(key.substring(7), Class.forName(server.option(key, null)));
		if (modules.isEmpty()) {
			modules.put("math", Math.class);
			modules.put("text", String.class);
		}
		return modules;
	}

	private static String version(Class<?> c) {
		String v = c.getPackage() == null ? null : c.getPackage().getImplementationVersion();
		return v != null ? v : System.getProperty("java.version");
	}

	private static Method[] functions(Class<?> c) {
		return Arrays.stream(c.getMethods()).filter(m -> Modifier.isStatic(m.getModifiers()) && !m.isSynthetic())
			.sorted(Comparator.comparing(Method::toString)).toArray(Method[]::new);
	}

	/** Serves the documentation pages; a port already taken only leaves them out. */
	void startJavadoc(Server server) {
		String port = server.option("port", "5465");
		port = server.option("javadoc-port", "0".equals(port) ? "0" : String.valueOf(Integer.parseInt(port) + 1));
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)), 0);
		} catch (IOException e) {
			System.err.println("The modules' documentation is not served: " + e);
			return;
		}
		http.createContext("/javadoc/", exchange -> {
			String page = null;
			try {
				for (Map.Entry<String, Class<?>> e : modules(server).entrySet())
					if (exchange.getRequestURI().getPath().equals("/javadoc/" + e.getValue().getName().replace('.', '/') + ".html"))
						page = page(e.getKey(), e.getValue());
			} catch (ClassNotFoundException e) {
				page = null;
			}
			byte[] body = (page == null ? "Not found" : page).getBytes("ISO-8859-2");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-2");
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
	}

	void stopJavadoc() {
		if (http != null) http.stop(0);
	}

	/** The page of a module's class: the class description, then an anchored detail of each function. */
	static String page(String module, Class<?> c) {
		StringBuilder b = new StringBuilder("<HTML><HEAD><TITLE>").append(c.getName()).append("</TITLE></HEAD><BODY>\n<H2>Class ")
			.append(c.getName()).append("</H2>\n<!-- ======== START OF CLASS DATA ======== -->\n<P>The module <B>").append(module)
			.append("</B> offers the public static methods of the Java class <CODE>").append(c.getName()).append("</CODE> as its functions, called as <CODE>$")
			.append(module).append(".name(...)</CODE>.\n<P>\n<!-- ======== CONSTRUCTOR SUMMARY ======== -->\n<!-- ============ METHOD DETAIL ========== -->\n");
		for (Method m : functions(c)) {
			String[] types = Arrays.stream(m.getParameterTypes()).map(Class::getTypeName).toArray(String[]::new);
			b.append("<A NAME=\"").append(m.getName()).append('(').append(String.join(", ", types)).append(")\"><!-- --></A><H3>")
				.append(m.getName()).append("</H3>\n<PRE>public static ").append(m.getReturnType().getTypeName()).append(" <B>")
				.append(m.getName()).append("</B>(");
			for (int i = 0; i < types.length; i++) b.append(i > 0 ? ", " : "").append(types[i]).append("&nbsp;arg").append(i);
			b.append(")</PRE>\n<DL><DD>The function <CODE>$").append(module).append('.').append(m.getName())
				.append("</CODE> runs <CODE>").append(c.getName()).append('.').append(m.getName()).append("</CODE> with the given arguments and gives its result.</DD></DL>\n<HR>\n");
		}
		return b.append("</BODY></HTML>\n").toString();
	}
}
