// Stand-in for the maker's library class, written from its callers here.
package palio.application.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonsLogger {
	private static final Logger root = Logger.getLogger("palio");

	public static void initialize() {
		root.setLevel(Level.INFO);
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
