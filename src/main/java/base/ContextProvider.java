package base;

import android.content.Context;

import com.belbera.sim.game.cash.MyApplication;

/**
 * Hands out the application context for code that has no context of its own.
 */
public class ContextProvider {

    public static Context get() {
        return MyApplication.instance.getApplicationContext();
    }
}
