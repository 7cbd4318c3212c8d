// Stand-in for the ad log sender (its log host is not reachable here): every sent array of log items
// is kept in `sent`.
package j3;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogSender {
    public static final List<JSONArray> sent = Collections.synchronizedList(new ArrayList<JSONArray>());
    private final JSONArray items;

    public LogSender(Context context, JSONArray items) {
        this.items = items;
    }

    public void send() {
        sent.add(items);
    }
}
