/*
 * NotificationTrigger posts this on each screen-on, with a callback that logs the outcome.
 */
package events;

public class StickManNotifyEvent {
    public final NotifyCallback callback;

    public StickManNotifyEvent(NotifyCallback callback) {
        this.callback = callback;
    }
}
