// Stand-in for the maker's library class, written from its callers here.
package palio.application.session;

public class DefaultSessionSource implements SessionSource {
	private final String login, password, host, instance;
	private final int port;

	public DefaultSessionSource(String login, String password, String host, int port, String instance) {
		this.login = login;
		this.password = password;
		this.host = host;
		this.port = port;
		this.instance = instance;
	}

	public String getDefaultLogin() { return login; }
	public String getDefaultPassword() { return password; }
	public String getHost() { return host; }
	public int getPort() { return port; }
	public String getInstance() { return instance; }

	// "login@host:port/instance", without "login@" when there is no login
	public String getName() {
		return (login == null || login.isEmpty() ? "" : login + "@") + host + ":" + port + "/" + instance;
	}

	public String toString() { return getName(); }
}
