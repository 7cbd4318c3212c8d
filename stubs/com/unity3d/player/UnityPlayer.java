/*
 * Stand-in for the Unity engine's player (the engine itself is a host, not rebuilt here).
 * A plain view that the activity shows in place of the game, and UnitySendMessage, which logs
 * each message (tag "Unity") and keeps it, so that runs and tests can see what reached the game.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the game, as "object.method(arg)", oldest first. */
    public static final List<String> messages = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(20, 40, 80));
        TextView label = new TextView(context);
        label.setText("Unity game view");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static synchronized void UnitySendMessage(String object, String method, String arg) {
        String message = object + "." + method + "(" + arg + ")";
        messages.add(message);
        Log.i("Unity", message);
    }
}
