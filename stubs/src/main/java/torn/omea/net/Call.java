// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;

/** One conversation with a service: frames said and heard under one call id. */
public class Call {
	static final Object NULL = new Object(), BROKEN = new Object();

	final DefaultClient client;
	final String service;
	final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
	volatile long id;
	volatile int generation;
	volatile boolean said;

	Call(DefaultClient client, String service) {
		this.client = client;
		this.service = service;
	}

	public String getService() { return service; }

	/** Sends one frame; an Object[] is one payload. */
	public void say(Object payload) throws OmeaException {
		said = true;
		client.send(this, payload);
	}

	public void say() throws OmeaException { say(null); }

	/** The next frame of this call; a Throwable payload is thrown as OmeaException. */
	public Object listenTo() throws OmeaException {
		return listenTo(client.timeouts.listenNoMessageTimeout().getMillis());
	}

	Object listenTo(long millis) throws OmeaException {
		Object o;
		try {
			o = heard.poll(millis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new OmeaException("Interrupted while waiting for " + service, e);
		}
		if (o == null) throw new OmeaException("No answer from " + service + " within " + millis / 1000 + " s");
		if (o == BROKEN) throw new OmeaIOException("Connection to the server lost (" + service + ")");
		if (o instanceof OmeaException) throw (OmeaException) o;
		if (o instanceof Throwable) {
			Throwable t = (Throwable) o;
			throw new OmeaException(t.getMessage() != null ? t.getMessage() : t.toString(), t);
		}
		return o == NULL ? null : o;
	}
}
