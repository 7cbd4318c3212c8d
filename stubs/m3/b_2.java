/*
 * Stand-in for the obfuscated okhttp cache helper the app's MyApplication uses (its library is not
 * served). d(builder) wraps an OkHttpClient.Builder; e(time, unit) sets the max-stale, b(checker) the
 * network check; a() adds an interceptor that, while the checker says there is no network, asks
 * only the cache (only-if-cached, max-stale = the given time) and hands the builder back.
 */
package m3;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class b_2 {
    /** Says whether the network can be reached. */
    public interface d_2 {
        boolean a();
    }

    private final OkHttpClient.Builder builder;
    private long maxStale = Integer.MAX_VALUE;
    private TimeUnit maxStaleUnit = TimeUnit.SECONDS;
    private d_2 checker;

    private b_2(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    public static b_2 d(OkHttpClient.Builder builder) {
        return new b_2(builder);
    }

    public b_2 e(long maxStale, TimeUnit unit) {
        this.maxStale = maxStale;
        this.maxStaleUnit = unit;
        return this;
    }

    public b_2 b(d_2 checker) {
        this.checker = checker;
        return this;
    }

    public OkHttpClient.Builder a() {
        final d_2 networkChecker = checker;
        final int staleSeconds = (int) Math.min(Integer.MAX_VALUE, maxStaleUnit.toSeconds(maxStale));
        return builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (networkChecker != null && !networkChecker.a()) {
                    request = request.newBuilder().cacheControl(new CacheControl.Builder()
                            .onlyIfCached().maxStale(staleSeconds, TimeUnit.SECONDS).build()).build();
                }
                return chain.proceed(request);
            }
        });
    }
}
