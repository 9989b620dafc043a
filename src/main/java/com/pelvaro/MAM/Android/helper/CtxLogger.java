/*
 * Configures the root logger: when a path is given, it adds a file handler, and it gives the
 * console handlers already on the root logger the one-message-per-line formatter. Numeric settings
 * are turned into logging levels by mapLevel.
 */
package com.pelvaro.MAM.Android.helper;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CtxLogger {
    private static FileHandler fileTxt;
    private static Formatter formatterTxt = new CtxFormatter();

    /**
     * 0 maps to OFF, 1 to SEVERE, 2 to WARNING, 3 to INFO and 4 to ALL; any other number maps to
     * OFF. A null argument would fail on unboxing, so callers check for null first.
     */
    static Level mapLevel(Integer level) {
        switch (level) {
            case 0:
                return Level.OFF;
            case 1:
                return Level.SEVERE;
            case 2:
                return Level.WARNING;
            case 3:
                return Level.INFO;
            case 4:
                return Level.ALL;
            default:
                return Level.OFF;
        }
    }

    static public void setup(String logFile, Integer logDisplayLevel, Integer logWriteLevel) throws IOException {
        // Get the global logger to configure it
        Logger logger = Logger.getLogger("");

        // Records below INFO are dropped here before any handler sees them, so a handler level of
        // 4 (ALL) still passes only INFO and above.
        logger.setLevel(Level.INFO);

        // Create txt Handler for the log file
        if (logFile != null) {
            fileTxt = new FileHandler(logFile);

            //Set log level to write to log
            if (logWriteLevel != null)
                fileTxt.setLevel(mapLevel(logWriteLevel));

            fileTxt.setFormatter(formatterTxt);
            logger.addHandler(fileTxt);
        }

        //Set log level to display
        Handler[] hd = logger.getHandlers();
        for (Handler h : hd) {
            // The file handler added above is not a ConsoleHandler, so it keeps the level set from
            // logWriteLevel.
            if (h instanceof ConsoleHandler) {
                h.setFormatter(formatterTxt);
                if (logDisplayLevel != null)
                    h.setLevel(mapLevel(logDisplayLevel));
            }
        }
    }

}
