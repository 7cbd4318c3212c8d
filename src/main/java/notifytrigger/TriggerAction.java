package notifytrigger;

/** A system action (an Intent action) a notification may fire on. */
public class TriggerAction {
    private final String action;

    public TriggerAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
