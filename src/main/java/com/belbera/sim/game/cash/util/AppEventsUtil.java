/*
 * Forwards an event name to a Facebook App Events logger when both are present.
 */
package com.belbera.sim.game.cash.util;

public class AppEventsUtil {

    public static void logEvent(com.facebook.appevents.AppEventsLogger logger, String event) {
        // A null logger or event returns silently without logging.
        if (logger == null || event == null) return;
        logger.logEvent(event);
    }

}
