// Stand-in for the maker's library class, written from its callers here.
package palio.application.log;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugLogger {
	private static final List<Logger> debugged = new ArrayList<>();

	// With -Ddebug.enabled=true every record of the logger goes to the console too
	public static void installHandler(String loggerName) {
		if (!Boolean.getBoolean("debug.enabled")) return;
		Logger logger = Logger.getLogger(loggerName);
		ConsoleHandler h = new ConsoleHandler();
		h.setLevel(Level.ALL);
		logger.setLevel(Level.ALL);
		logger.addHandler(h);
		debugged.add(logger);
	}
}
