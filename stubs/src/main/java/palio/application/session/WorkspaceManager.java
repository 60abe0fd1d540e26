// Stand-in for the maker's library class, written from its callers here.
package palio.application.session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The open sessions and the active one; events are fired synchronously
public class WorkspaceManager {
	private static final List<CommonsSession> sessions = new CopyOnWriteArrayList<>();
	private static final List<WorkspaceListener> listeners = new CopyOnWriteArrayList<>();
	private static CommonsSession active;

	public static void addWorkspaceListener(WorkspaceListener l) { listeners.add(l); }
	public static void removeWorkspaceListener(WorkspaceListener l) { listeners.remove(l); }

	// Adds a session to the workspace when it first starts
	public static final SessionListener registerOnFirstLogin = new SessionListener() {
		public void sessionStarted(CommonsSession session) {
			if (sessions.contains(session)) return;
			sessions.add(session);
			for (WorkspaceListener l : listeners) l.sessionAdded(session);
		}
		public void sessionFinished(CommonsSession session) { }
		public void connectionEstablished(CommonsSession session) { }
		public void connectionLost(CommonsSession session, Exception cause) { }
	};

	public static void setActiveContext(CommonsSession session) {
		CommonsSession old = active;
		active = session;
		for (WorkspaceListener l : listeners) l.activeSessionChanged(old, session);
	}

	public static boolean closeSession(CommonsSession session) {
		session.closeSession();
		if (!sessions.remove(session)) return true;
		for (WorkspaceListener l : listeners) l.sessionRemoved(session);
		if (active == session) setActiveContext(sessions.isEmpty() ? null : sessions.get(0));
		return true;
	}

	public static boolean closeAllSessions() {
		for (CommonsSession s : new ArrayList<>(sessions))
			if (!closeSession(s)) return false;
		return true;
	}
}
