package notifytrigger;

/** A kind of local notification, and the action it fires on. */
public abstract class TriggerNotification {
    private final String action;

    protected TriggerNotification(String action) {
        this.action = action;
    }

    public boolean firesOn(TriggerAction triggerAction) {
        return action.equals(triggerAction.getAction());
    }
}
