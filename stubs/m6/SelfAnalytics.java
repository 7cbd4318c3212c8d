// Stand-in for the in-house analytics service's client (the service is a host, not reachable here).
// It keeps the app id, channel, enabled/started state and the user's A/B groups; its recorder keeps
// every record with the groups set at that moment.
package m6;

import android.content.Context;

import org.json.JSONArray;

public class SelfAnalytics {
    public final String appId;
    public final String channel;
    public boolean enabled = true;
    public boolean started;
    volatile JSONArray userGroup;
    private final EventRecorder recorder = new EventRecorder(this);

    private SelfAnalytics(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public static SelfAnalytics create(Context context, String appId, String channel, String extra) {
        return new SelfAnalytics(appId, channel);
    }

    public EventRecorder getRecorder() {
        return recorder;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void start() {
        started = true;
    }

    public void setUserGroup(JSONArray group) {
        userGroup = group;
    }
}
