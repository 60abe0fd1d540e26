// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

public class CallCases {
	/** newCall, say(request), listenTo, finishCall. */
	public static CallCase query(Client client, String service, Object request) {
		return () -> {
			Call call = client.newCall(service);
			try {
				call.say(request);
				return call.listenTo();
			} finally {
				client.finishCall(call);
			}
		};
	}

	/** Like query, but the reply is only the server's confirmation, or its error rethrown. */
	public static CallCase message(Client client, String service, Object message) {
		return () -> {
			Call call = client.newCall(service);
			try {
				call.say(message);
				CallParts.listenForConfirmationOrError(call);
				return null;
			} finally {
				client.finishCall(call);
			}
		};
	}

	public static CallCase getAuthorizedUser(Client client) {
		return () -> ((GenericClient) client).getAuthorizedUser();
	}
}
