package app.cash.helpers;

public class AnalyticsLogger {
    public static void logEvent(com.facebook.appevents.g_2 logger, String event) {
        if (logger != null && event != null) {
            logger.f(event);
        }
    }
}
