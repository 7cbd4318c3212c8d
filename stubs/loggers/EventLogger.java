// Stand-in for the tracking SDK's Firebase event logger (the SDK itself is not served). It logs each
// event it is handed (tag "EventLogger") and keeps it in `events` ("name" or "name:bundle").
package loggers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventLogger {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public EventLogger(Context context) {
    }

    public void log(String name, Bundle bundle) {
        String entry = bundle == null ? name : name + ":" + bundle;
        Log.d("EventLogger", entry);
        events.add(entry);
    }
}
