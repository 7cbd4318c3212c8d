// Stand-in for the install-report service client MgBSS (its host is not reachable here): each
// reported install is counted in `installs`.
package com.yz.base.ptoes;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class MgBSS {
    public static final AtomicInteger installs = new AtomicInteger();

    public static void reportInstall(Context context) {
        installs.incrementAndGet();
    }
}
