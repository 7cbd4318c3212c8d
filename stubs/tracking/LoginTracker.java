// Stand-in for the tracking SDK's login tracker (the SDK itself is not served): reports a "login"
// event through TrackingManager.
package tracking;

import android.content.Context;
import android.os.Bundle;

public class LoginTracker {
    public static void trackLogin(Context context) {
        TrackingManager.with(context).track("login", new Bundle());
    }
}
