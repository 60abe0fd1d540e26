// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.LinkedBlockingQueue;

import palio.services.users.PalioUser;

import torn.omea.net.CallParts;

/** The server's half of one call: frames heard from the client, frames said back, and who is calling. */
public class ServerCall {
	private static final ThreadLocal<ServerCall> current = new ThreadLocal<>();
	private static final Object NULL = new Object();

	final Connection connection;
	final long id;
	private final String service;
	private final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
	private volatile boolean finished;

	ServerCall(Connection connection, long id, String service) {
		this.connection = connection;
		this.id = id;
		this.service = service;
	}

	/** The call the current thread serves (null outside a service's serve). */
	public static ServerCall current() { return current.get(); }

	public String getService() { return service; }
	/** AdminUser, DesignerUser, or null for an anonymous client. */
	public PalioUser getUser() { return connection.user; }
	/** The instance the client logged in to (null for an anonymous client). */
	public Instance getInstance() { return connection.instance; }
	public Server getServer() { return connection.server; }
	/** True once the client finished the call or the connection closed: say() then drops frames. */
	public boolean isFinished() { return finished; }

	/** The next frame's payload from the client; EOFException once the call is finished. */
	public Object listen() throws IOException {
		Object o;
		try {
			o = heard.take();
		} catch (InterruptedException e) {
			throw new InterruptedIOException("interrupted");
		}
		if (o == CallParts.FINISH) {
			heard.add(o);
			throw new EOFException("call finished by the client");
		}
		return o == NULL ? null : o;
	}

	/** Sends one frame to the client; an Object[] is one payload. */
	public void say(Object payload) throws IOException {
		if (!finished) connection.send(id, service, payload);
	}

	/** Pushes a notification to this client only: the consumer it set for that service receives the payload. */
	public void notify(String service, Object payload) throws IOException {
		connection.send(-1, service, payload);
	}

	void heard(Object payload) {
		if (payload == CallParts.FINISH || CallParts.FINISH.equals(payload)) finish();
		else heard.add(payload == null ? NULL : payload);
	}

	void finish() {
		finished = true;
		heard.add(CallParts.FINISH);
	}

	void run(Service s) {
		current.set(this);
		try {
			s.serve(this);
		} catch (Throwable t) {
			try {
				say(t);
			} catch (IOException e) {
				try {
					say(new Exception(t.toString()));
				} catch (IOException e2) {
					// the client is gone
				}
			}
		} finally {
			current.remove();
			connection.calls.remove(id, this);
		}
	}
}
