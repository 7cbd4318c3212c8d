/*
 * Posted by NotificationTrigger on screen-on, carrying the callback its handler answers through.
 */
package events;

public class HintVideoNotifyEvent {
    public final NotifyCallback callback;

    public HintVideoNotifyEvent(NotifyCallback callback) {
        this.callback = callback;
    }
}
