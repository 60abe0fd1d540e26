/*
 * Sets up logging once and hands out loggers whose messages come from the solvitix/text/logs
 * bundle; initialize must run before either getter, which assert it.
 */
package solvitix.util;

import java.util.logging.Logger;

import palio.application.log.CommonsLogger;
import palio.application.log.DebugLogger;
import palio.application.log.LogFrame;

public class DesignerLogger {
    private static boolean initialized = false;

    public static void initialize() {
        assert !initialized;

        // The flag is set first because getLogger below asserts it.
        initialized = true;
        CommonsLogger.initialize();

        Logger logger = getLogger("solvitix");
        logger.addHandler(LogFrame.getInstance().getLogHandler());

        DebugLogger.installHandler("solvitix");
    }

    public static Logger getLogger(String logger) {
        assert initialized;
        assert logger.equals("solvitix") || logger.startsWith("solvitix.");

        return Logger.getLogger(logger,"solvitix/text/logs");
    }

    public static Logger getFeedbackLogger() {
        assert initialized;

        // feedback.solvitix lies outside the solvitix logger hierarchy, so it does not inherit the
        // log frame handler added in initialize.
        return Logger.getLogger("feedback.solvitix","solvitix/text/logs");
    }
}
