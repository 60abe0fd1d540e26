// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

/**
 * One named service of the server. serve runs on its own thread for each call a client opens: it reads the call's
 * frames with call.listen() (the first one is the request) and answers with call.say(..). A thrown exception is sent
 * to the client as the call's Throwable payload (the client throws it as OmeaException).
 */
public interface Service {
	/** The service name the client's call names, e.g. "palio.commons". */
	String getName();

	/** True if clients that logged in anonymously may call it. */
	default boolean isAnonymous() { return false; }

	void serve(ServerCall call) throws Exception;
}
