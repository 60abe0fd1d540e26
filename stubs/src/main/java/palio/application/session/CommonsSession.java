// Stand-in for the maker's library class, written from its callers here.
package palio.application.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// One server connection and login; fires session events to its listeners
public abstract class CommonsSession {
	protected SessionSource source;
	private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();

	public CommonsSession(SessionSource source) {
		this.source = source;
	}

	public SessionSource getSource() { return source; }
	public String getName() { return source.getName(); }

	public void addSessionListener(SessionListener l) { listeners.add(l); }
	public void removeSessionListener(SessionListener l) { listeners.remove(l); }

	public abstract boolean isConnected();
	public abstract void startLogon();
	public abstract void closeSession();
	public abstract void refreshData();

	protected void fireSessionOpened() {
		for (SessionListener l : listeners) l.sessionStarted(this);
	}

	protected void fireSessionClosed() {
		for (SessionListener l : listeners) l.sessionFinished(this);
	}

	protected void fireConnectionEstablished() {
		for (SessionListener l : listeners) l.connectionEstablished(this);
	}

	protected void fireConnectionLost(Exception cause) {
		for (SessionListener l : listeners) l.connectionLost(this, cause);
	}
}
