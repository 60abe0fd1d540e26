// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import palio.services.users.PalioUser;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.CallParts;
import torn.omea.utils.Threads;

/** One client socket: the first call authorizes, every later frame goes to its call; each new call gets a thread. */
class Connection {
	final Server server;
	private final Socket socket;
	private final DataOutputStream out;
	final Map<Long, ServerCall> calls = new ConcurrentHashMap<>();
	volatile PalioUser user;
	volatile Instance instance;

	Connection(Server server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			Object[] frame = CallParts.read(in);
			try {
				authorize(frame[2]);
				send((Long) frame[0], (String) frame[1], user);
			} catch (OmeaException e) {
				send((Long) frame[0], (String) frame[1], e);
				return;
			}
			while (true) {
				frame = CallParts.read(in);
				long id = (Long) frame[0];
				String service = (String) frame[1];
				ServerCall call = calls.get(id);
				if (call != null) {
					call.heard(frame[2]);
				} else if (!CallParts.FINISH.equals(frame[2])) {
					call = new ServerCall(this, id, service);
					Service s = server.service(service);
					if (s == null || (user == null && !s.isAnonymous())) {
						call.say(new OmeaException(s == null ? "Unknown service " + service : "Log in to use " + service));
						continue;
					}
					calls.put(id, call);
					call.heard(frame[2]);
					ServerCall c = call;
					Threads.startAsynchronous(service + " call", true, () -> c.run(s));
				}
			}
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			// the client went away
		} finally {
			close();
		}
	}

	/** {instance, login, password}, or null for an anonymous client. */
	private void authorize(Object request) throws OmeaException {
		if (request == null) return;
		Object[] a = (Object[]) request;
		Instance i = server.instance((String) a[0]);
		if (i == null) throw new OmeaException("Unknown instance " + a[0] + ", the server has " + String.join(", ", server.getInstanceNames()));
		user = i.login((String) a[1], (String) a[2]);
		instance = i;
		i.connections.add(this);
	}

	void send(long id, String service, Object payload) throws IOException {
		write(CallParts.encode(new Object[] { id, service, payload }));
	}

	void write(byte[] frame) throws IOException {
		synchronized (out) {
			CallParts.write(out, frame);
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		if (instance != null) instance.connections.remove(this);
		server.connections.remove(this);
		for (ServerCall c : calls.values()) c.finish();
	}
}
