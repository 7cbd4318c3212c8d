/*
 * Forwards an event name to the app-events logger unless either is null.
 */
package app.cash.helpers;

public class AnalyticsLogger {
    public static void logEvent(com.facebook.appevents.AppEventsLogger logger, String event) {
        if (logger != null && event != null) {
            logger.logEvent(event);
        }
    }
}
