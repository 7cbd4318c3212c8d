/*
 * Starts SDK initialisation at most once per process, on the shared executor from SdkExecutors.
 */
package startup;

import android.content.Context;

import sdkinit.SdkInitializer;

import sdkutil.AppInfo;
import sdkutil.SdkExecutors;

/**
 * Initialises the SDK once; later calls are ignored.
 */

public class SdkStarter
{
    private static boolean initialized = false;
    private static volatile Context appContext;
    private static volatile String extra;

    public static synchronized void start(Context context)
    {
        // Delegates with an empty extra value, so both overloads share the same lock and once-only
        // flag.
        start(context, "");
    }

    public static synchronized void start(Context context, final String extraValue)
    {
        if (!initialized)
        {
            if (context == null)
            {
                throw new IllegalArgumentException("Missing Context");
            }

            appContext = context.getApplicationContext();
            // The flag is set before the task is queued, so any later call returns without doing
            // anything, even while initialisation is still running.
            initialized = true;
            extra = extraValue;

            // hand the SDK setup to the shared executor, using the caller's context
            SdkExecutors.executor.execute(new Runnable() {
                @Override
                public void run() {
                    SdkInitializer.initialize(context, AppInfo.of(context), "0.5.0", extraValue);
                }
            });
        }
    }
}
