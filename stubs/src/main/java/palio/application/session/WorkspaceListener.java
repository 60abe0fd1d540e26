// Stand-in for the maker's library class, written from its callers here.
package palio.application.session;

public interface WorkspaceListener {
	void sessionAdded(CommonsSession session);
	void sessionRemoved(CommonsSession session);
	void activeSessionChanged(CommonsSession oldSession, CommonsSession newSession);
}
