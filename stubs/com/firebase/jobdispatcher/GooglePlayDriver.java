/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (the library is not served): it keeps
 * the context the dispatcher starts its jobs on.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    Context getContext() {
        return context;
    }
}
