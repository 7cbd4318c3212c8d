package events;

/** Told by the notify event's handler whether it showed its notification. */
public interface NotifyCallback {
    void onSkipped();

    void onNotified();
}
