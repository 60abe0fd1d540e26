// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public abstract class GenericClient implements Client {
	/** Hooks of the connection: authorization is the first call of every connection. */
	public interface Delegate {
		void subscriptionStarted();
		void subscriptionFailed(OmeaException ex);
		void authorization(Call call) throws OmeaException;
	}

	public abstract boolean isOperating();
	/** Server notifications of the service go to the consumer (null removes it). */
	public abstract void setReaderForService(String service, NotificationConsumer consumer);
	/** The user the server answered to the authorization (connects if needed); null for an anonymous client. */
	public abstract Object getAuthorizedUser() throws OmeaException;
}
