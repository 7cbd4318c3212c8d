/*
 * Builds ad impression log entries and sends them. onImpression fills an impression record with a
 * placement and group and level indexes, then passes it to sendLog. sendLog runs on a new thread:
 * it adds the source from the provider, packs one JSON item into an array and hands the array to
 * the sender. sendImpressionLog writes a debug line and forwards directly to the impression
 * tracker.
 */
package com.belbera.sim.game.cash.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belbera.sim.game.cash.MyApplication;

import f4.ImpressionTracker;

import j3.LogSender;

import k4.ImpressionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u4.AdSourceProvider;

public class AdLogUtils {

    public static void onImpression(String type, int groupPosition, int levelIndex) {
        ImpressionData data = new ImpressionData();
        // Fields not set here, such as adType, callToAction, cacheUsage and slotIndex, keep the
        // values ImpressionData starts with.
        data.placement = type;
        data.groupId = groupPosition;
        data.levelId = levelIndex;
        sendLog(MyApplication.instance, data);
    }

    public static void sendImpressionLog(String source, String adType, int adId) {
        Log.d("imp", source + "," + adType + "," + adId);
        ImpressionTracker.track(MyApplication.instance, source, "imp", adType, adId, "");
    }

    public static void sendLog(final Context context, final ImpressionData data) {
        new Thread() {
            @Override
            public void run() {
                // The provider lookup and the network send both happen here, off the caller's
                // thread.
                AdSourceProvider provider = AdSourceProvider.getInstance(context);
                String source = provider.getSource();
                JSONArray array = new JSONArray();
                try {
                    JSONObject item = new JSONObject();
                    item.put("logType", 1);
                    item.put("placement", data.placement);
                    item.put("source", source);
                    item.put("adType", data.adType);
                    item.put("count", 1);
                    item.put("callToAction", data.callToAction);
                    if (!TextUtils.isEmpty(data.cacheUsage))
                        item.put("cache_usage", data.cacheUsage);
                    // Joins group and level with a dash and adds slotIndex only when it is zero or
                    // more. For example, group 2, level 5 and slot 1 give "2-5-1", while slot -1
                    // gives "2-5".
                    String adSlot = data.groupId + "-" + data.levelId;
                    if (data.slotIndex >= 0) {
                        adSlot += "-" + data.slotIndex;
                    }
                    item.put("slotId", adSlot);
                    array.put(item);
                } catch (JSONException ex) {
                    // After a JSON error the item may not have been added, and the array is still
                    // passed to the sender.
                    ex.printStackTrace();
                }
                LogSender sender = new LogSender(context, array);
                sender.send();
            }
        }.start();
    }
}
