/*
 * Stand-in for Firebase JobDispatcher's JobParameters (the library is not served): the extras the
 * job was scheduled with.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {
    private final Bundle extras;

    public JobParameters(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
