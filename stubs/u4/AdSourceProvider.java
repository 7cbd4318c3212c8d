// Stand-in for the ad service's source provider (the ad service is a host): the source is the
// package that installed the app, "" when unknown.
package u4;

import android.content.Context;

public class AdSourceProvider {
    private static AdSourceProvider sInstance;
    private final Context context;

    private AdSourceProvider(Context context) {
        this.context = context;
    }

    public static synchronized AdSourceProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdSourceProvider(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getSource() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
