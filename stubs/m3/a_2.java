/*
 * Stand-in for the obfuscated okhttp interceptor the app's MyApplication adds (its library is not
 * served): it names the app in each request's User-Agent header as "<package>/<version name>".
 */
package m3;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class a_2 implements Interceptor {
    private final String userAgent;

    public a_2(Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // unknown version
        }
        userAgent = context.getPackageName() + "/" + (version == null ? "0" : version);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
