/*
 * Sends events to Firebase Analytics through a static instance. getInstance must run once with a
 * context before any send, because every send method returns quietly while that field is null.
 * Event parameters come from one of three sources: a JSON string flattened to string values, a
 * title plus an optional type, or a ready Bundle. The Bundle path drops fbLoaded events unless the
 * player activity's config string has isSendAdLoadLog equal to 1.
 */
package com.belbera.sim.game.cash.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsHelper {
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseAnalyticsHelper sInstance = null;
    private Context mContext;

    private FirebaseAnalyticsHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Each value is stored as its toString, so {"lvl":3,"ok":true} gives lvl="3" and ok="true".
     * Empty input or any parse error gives null, which is passed to logEvent unchanged.
     */
    private static Bundle formatBunble(String json) {
        Bundle bundle = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject data = new JSONObject(json);
                Iterator iterator = data.keys();
                bundle = new Bundle();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = data.get(key);
                    bundle.putString(key, value.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bundle = null;
            } catch (Exception e) {
                bundle = null;
            }
        }
        return bundle;
    }

    /**
     * Not synchronised, and only the first context is used.
     */
    public static FirebaseAnalyticsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsHelper(context);
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    private static boolean isSendLoadADLog() {//是否发送广告加载状态日志
        boolean isSend = false;

        // Only the last argument is non-empty. The result must be a JSON object with an integer
        // isSendAdLoadLog.
        String json = UnityPlayerActivity.getConfigString("", "", "", "", "", "", "", "", "", "", "0");

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                // A missing or non-integer key throws JSONException, which is printed and leaves
                // the result false.
                int is  = jsonObject.getInt("isSendAdLoadLog");

                if (is == 1){
                    isSend = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return isSend;
    }

    public static void sendEvent(String eventName, String data) {
        if (mFirebaseAnalytics != null && !TextUtils.isEmpty(eventName)) {
            mFirebaseAnalytics.logEvent(eventName, formatBunble(data));
        }
    }

    public static void sendNotifyEvent(String eventName, String title, String matchId) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("name", title);
            // The title always goes under name, and matchId goes under type only when it is
            // non-empty.
            if (!TextUtils.isEmpty(matchId)) {
                bundle.putString("type", matchId);
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void sendEvent(String eventName, Bundle data) {
        if (mFirebaseAnalytics != null) {

            // Reads the config string again on every fbLoaded event, while other event names skip
            // the check.
            if(TextUtils.equals(eventName, "fbLoaded") && !isSendLoadADLog()){
                return;
            }

            mFirebaseAnalytics.logEvent(eventName, data);
        }
    }
}
