// Stand-in for the maker's library class, written from its callers here.
package palio.application.log;

public class Reports {
	// A long text (e.g. a server's execution output) attached to a log record as its parameter
	public static Object createStaticReport(final String text) {
		return new Object() {
			public String toString() { return text; }
		};
	}
}
