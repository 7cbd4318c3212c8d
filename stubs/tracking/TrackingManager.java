// Stand-in for the tracking SDK's entry point (the SDK itself is not served). init keeps the
// config; track reports an event through the config's EventReporter and the hub's dispatchers and
// keeps its name in `events`. Before init there is no config and events are dropped.
package tracking;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingManager {
    private static TrackingManager sInstance;
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private volatile TrackingConfig config;

    public static synchronized TrackingManager with(Context context) {
        if (sInstance == null) {
            sInstance = new TrackingManager();
        }
        return sInstance;
    }

    public void init(TrackingConfig config) {
        this.config = config;
    }

    public TrackingConfig getConfig() {
        return config;
    }

    void track(String name, Bundle bundle) {
        TrackingConfig current = config;
        if (current == null) {
            return;
        }
        events.add(name);
        if (current.eventReporter != null) {
            current.eventReporter.onEvent(name, bundle);
        }
        TrackingHub.getInstance().dispatch(name, bundle);
    }
}
