/*
 * Posted by NotificationTrigger on screen-on; its handler reports through the callback.
 */
package reward;

import events.NotifyCallback;

public class RewardNotifyEvent {
    public final NotifyCallback callback;

    public RewardNotifyEvent(NotifyCallback callback) {
        this.callback = callback;
    }
}
