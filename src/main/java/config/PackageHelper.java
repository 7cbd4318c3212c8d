package config;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {

    /**
     * True when the package manager knows the package; false when it is absent or the lookup fails.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
