package com.belbera.sim.game.cash.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import app.cash.helpers.PrefsHelper;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Keeps the push token (prefs "push_token") and sends it, with the player's user id, to the game's
 * server.
 */
public class PushTokenManager {
    /**
     * Reads the current token from Firebase; does nothing while there is none. Unless forced, an
     * unchanged token is not sent again.
     */
    public static void updateToken(Context context, boolean force) {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!force && token.equals(PrefsHelper.getString2(context, "push_token"))) {
            return;
        }
        PrefsHelper.putString2(context, "push_token", token);
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("userId", Utility.getUseId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json.toString());
        ApiClient.getService().updateToken(body).enqueue(ApiClient.DISCARD_ANSWER);
    }
}
