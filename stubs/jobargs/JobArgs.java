/*
 * Stand-in for Firebase JobDispatcher's JobParameters under the obfuscated name the app uses (the
 * library is not served): the extras the job was scheduled with.
 */
package jobargs;

import android.os.Bundle;

public class JobArgs {
    private final Bundle extras;

    public JobArgs(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
