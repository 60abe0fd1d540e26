// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

/** A connection to the server carrying many calls at once. */
public interface Client {
	Call newCall(String service) throws OmeaException;
	void finishCall(Call call);
	/** Gives the call a fresh channel (reconnecting if the connection broke); the request must be said again. */
	void restartCall(Call call) throws OmeaException;
	void shutdown();
}
