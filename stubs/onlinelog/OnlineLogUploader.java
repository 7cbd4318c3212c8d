// Stand-in for the online-log uploader (its host is not reachable here): each upload is counted in
// `uploads` and then completes, calling the callback.
package onlinelog;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class OnlineLogUploader {
    public static final AtomicInteger uploads = new AtomicInteger();

    public interface Callback {
        void onComplete();
    }

    public static void upload(Context context, Callback callback) {
        uploads.incrementAndGet();
        if (callback != null) {
            callback.onComplete();
        }
    }
}
