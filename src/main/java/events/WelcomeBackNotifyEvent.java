/*
 * Posted on screen-on with a callback the handler uses to report skipped or notified.
 */
package events;

public class WelcomeBackNotifyEvent {
    public final NotifyCallback callback;

    public WelcomeBackNotifyEvent(NotifyCallback callback) {
        this.callback = callback;
    }
}
