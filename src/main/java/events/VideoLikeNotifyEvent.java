/*
 * One of five events posted per screen-on; the handler answers via callback.
 */
package events;

public class VideoLikeNotifyEvent {
    public final NotifyCallback callback;

    public VideoLikeNotifyEvent(NotifyCallback callback) {
        this.callback = callback;
    }
}
