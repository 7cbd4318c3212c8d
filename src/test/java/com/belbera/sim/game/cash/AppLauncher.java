/*
 * Starts the app under Robolectric with a local GameServer running, then prints the application
 * class, whether the activity is resumed, the visible view tree with its texts, and every message
 * sent to the game. The server is shut down in a finally block, so a failed launch does not leave
 * it running.
 */
package com.belbera.sim.game.cash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.GameServer;

/**
 * The app's start on its host, Robolectric (README): creates MyApplication, launches
 * UnityPlayerActivity to resumed against the game's server stand-in, and prints what the activity
 * shows and what reached the game. Not a test: run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        try {
            UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            // Runs work the activity posted during setup, so the printed views and messages
            // include it.
            ShadowLooper.idleMainLooper();
            System.out.println("== Application: " + MyApplication.instance.getClass().getName());
            System.out.println("== Activity: " + activity.getClass().getName() + " resumed=" + UnityPlayerActivity.mIsRunning);
            System.out.println("== What it shows:");
            print(activity.getWindow().getDecorView(), "  ");
            System.out.println("== What reached the game:");
            for (String message : UnityPlayer.messages) {
                System.out.println("  " + message);
            }
        } finally {
            server.shutdown();
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews add their text, in quotes; each level down indents two more spaces, e.g.
        // a TextView inside a FrameLayout prints as "    TextView "Play"".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
