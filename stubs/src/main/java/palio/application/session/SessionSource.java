// Stand-in for the maker's library class, written from its callers here.
package palio.application.session;

public interface SessionSource {
	String getDefaultLogin();
	String getDefaultPassword();
	String getHost();
	int getPort();
	String getInstance();
	String getName();
}
