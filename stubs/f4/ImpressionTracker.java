// Stand-in for the ad impression tracker (the ad service is a host): each tracked impression is kept
// in `tracked` as "source,event,adType,adId,extra".
package f4;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImpressionTracker {
    public static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());

    public static void track(Context context, String source, String event, String adType, int adId, String extra) {
        tracked.add(source + "," + event + "," + adType + "," + adId + "," + extra);
    }
}
