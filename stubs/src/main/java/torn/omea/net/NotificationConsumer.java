// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

/** Receives the server's pushes for one service, on the client's notification thread. */
public interface NotificationConsumer {
	void subscriptionStarted();
	void subscriptionStoped();
	void consumeNotification(Object message);
}
