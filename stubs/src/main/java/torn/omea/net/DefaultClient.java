// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.utils.Threads;

/** One TCP socket carrying every call; it connects on the first call and authorizes through the delegate. */
public class DefaultClient extends GenericClient {
	private final String host;
	private final int port;
	private final Delegate delegate;
	final Timeouts timeouts;
	private final Map<Long, Call> calls = new ConcurrentHashMap<>();
	private final Map<String, NotificationConsumer> readers = new ConcurrentHashMap<>();
	private final AtomicLong callIds = new AtomicLong();
	private final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "omea notifications");
		t.setDaemon(true);
		return t;
	});
	private Socket socket;
	private DataOutputStream out;
	private int generation;
	private Object user;
	private volatile boolean shut;

	/** channels (1 or 2) is accepted for compatibility: one socket carries all calls. */
	public DefaultClient(String host, int port, int channels, Delegate delegate, Timeouts timeouts) {
		this.host = host;
		this.port = port;
		this.delegate = delegate;
		this.timeouts = timeouts;
	}

	public Call newCall(String service) throws OmeaException {
		connect();
		return open(new Call(this, service));
	}

	public void restartCall(Call call) throws OmeaException {
		calls.remove(call.id);
		connect();
		call.heard.clear();
		open(call);
	}

	public void finishCall(Call call) {
		if (calls.remove(call.id, call)) {
			try {
				send(call, CallParts.FINISH);
			} catch (OmeaException e) {
				// the connection is gone: nothing to finish
			}
		}
	}

	private Call open(Call call) {
		synchronized (this) {
			call.generation = generation;
		}
		call.id = callIds.incrementAndGet();
		calls.put(call.id, call);
		return call;
	}

	public synchronized boolean isOperating() { return socket != null; }

	public synchronized Object getAuthorizedUser() throws OmeaException {
		connect();
		return user;
	}

	public void setReaderForService(String service, NotificationConsumer consumer) {
		if (consumer == null) {
			readers.remove(service);
			return;
		}
		readers.put(service, consumer);
		if (isOperating()) notify(consumer::subscriptionStarted);
	}

	public void shutdown() {
		Socket s;
		synchronized (this) {
			shut = true;
			s = socket;
			socket = null;
		}
		if (s != null) {
			close(s);
			for (NotificationConsumer c : readers.values()) notify(c::subscriptionStoped);
		}
		notifier.shutdown();
	}

	private synchronized void connect() throws OmeaException {
		if (socket != null) return;
		if (shut) throw new OmeaIOException("The connection to " + host + ":" + port + " was shut down");
		Socket s;
		try {
			s = new Socket(host, port);
			s.setTcpNoDelay(true);
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		} catch (IOException e) {
			OmeaIOException ex = new OmeaIOException("Cannot connect to " + host + ":" + port + ": " + e.getMessage(), e);
			delegate.subscriptionFailed(ex);
			throw ex;
		}
		socket = s;
		int g = ++generation;
		Threads.startAsynchronous("omea reader " + host + ":" + port, true, () -> read(s, g));
		Call auth = open(new Call(this, "authorization"));
		try {
			delegate.authorization(auth);
			if (!auth.said) auth.say();
			user = auth.listenTo(timeouts.authorizationTimeout().getMillis());
		} catch (OmeaException e) {
			socket = null;
			close(s);
			throw e;
		} finally {
			calls.remove(auth.id);
		}
		delegate.subscriptionStarted();
		for (NotificationConsumer c : readers.values()) notify(c::subscriptionStarted);
	}

	void send(Call call, Object payload) throws OmeaException {
		byte[] frame;
		try {
			frame = CallParts.encode(new Object[] { call.id, call.service, payload });
		} catch (IOException e) {
			throw new OmeaException("Cannot send " + payload + " to " + call.service + ": " + e, e);
		}
		synchronized (this) {
			if (socket == null || call.generation != generation) throw new OmeaIOException("Connection to the server lost (" + call.service + ")");
			try {
				CallParts.write(out, frame);
			} catch (IOException e) {
				throw new OmeaIOException("Connection to the server lost (" + call.service + "): " + e.getMessage(), e);
			}
		}
	}

	private void read(Socket s, int g) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				Object[] frame = CallParts.read(in);
				long id = (Long) frame[0];
				if (id == -1) {
					NotificationConsumer c = readers.get((String) frame[1]);
					if (c != null) notify(() -> c.consumeNotification(frame[2]));
				} else {
					Call call = calls.get(id);
					if (call != null) call.heard.add(frame[2] == null ? Call.NULL : frame[2]);
				}
			}
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			for (Call call : calls.values()) {
				if (call.generation == g) call.heard.add(Call.BROKEN);
			}
			synchronized (this) {
				if (socket != s) return;
				socket = null;
			}
			close(s);
			for (NotificationConsumer c : readers.values()) notify(c::subscriptionStoped);
			delegate.subscriptionFailed(new OmeaIOException("Connection to " + host + ":" + port + " lost: " + e, e));
		}
	}

	private void notify(Runnable r) {
		if (!notifier.isShutdown()) notifier.execute(r);
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
