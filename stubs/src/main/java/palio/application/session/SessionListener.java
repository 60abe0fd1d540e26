// Stand-in for the maker's library class, written from its callers here.
package palio.application.session;

public interface SessionListener {
	void sessionStarted(CommonsSession session);
	void sessionFinished(CommonsSession session);
	void connectionEstablished(CommonsSession session);
	void connectionLost(CommonsSession session, Exception cause);
}
