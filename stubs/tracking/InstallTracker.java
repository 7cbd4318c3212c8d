// Stand-in for the tracking SDK's install tracker (the SDK itself is not served). reportReferrer
// keeps a given referrer (null means "the one already held") and reports "install_referrer" with it;
// every call's argument is kept in `referrerCalls`. reportOnline reports "online".
package tracking;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallTracker {
    public static final List<String> referrerCalls = Collections.synchronizedList(new ArrayList<String>());
    private static volatile String sReferrer;

    public static void reportReferrer(Context context, String referrer) {
        referrerCalls.add(referrer);
        if (referrer != null) {
            sReferrer = referrer;
        }
        Bundle bundle = new Bundle();
        bundle.putString("referrer", sReferrer);
        TrackingManager.with(context).track("install_referrer", bundle);
    }

    public static void reportOnline(Context context) {
        TrackingManager.with(context).track("online", new Bundle());
    }
}
