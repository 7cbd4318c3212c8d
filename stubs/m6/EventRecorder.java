// Stand-in for the in-house analytics service's event recorder (the service is a host, not
// reachable here). Every record of every recorder is kept in the static `records` as JSON: kind
// (basic/event/view), name, action, label, realtime, and the user groups its SelfAnalytics held at
// that moment ("groups", absent when none).
package m6;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventRecorder {
    public static final List<JSONObject> records = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final SelfAnalytics owner;

    EventRecorder(SelfAnalytics owner) {
        this.owner = owner;
    }

    private void keep(String kind, String name, String action, String label, boolean realTime) {
        JSONObject record = new JSONObject();
        try {
            record.put("kind", kind).put("name", name).put("action", action).put("label", label)
                    .put("realtime", realTime).put("groups", owner.userGroup);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        records.add(record);
    }

    public void record(String event) {
        keep("basic", event, null, null, false);
    }

    public void logEvent(String category, String action, String label) {
        keep("event", category, action, label, false);
    }

    public void logEvent(String category, String action, String label, boolean realTime) {
        keep("event", category, action, label, realTime);
    }

    public void logView(String view) {
        keep("view", view, null, null, false);
    }
}
