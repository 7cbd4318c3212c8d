package com.belbera.sim.game.cash.util;

public class AppEventsUtil {

    public static void logEvent(com.facebook.appevents.p logger, String event) {
        if (logger == null || event == null) return;
        logger.a(event);
    }

}
