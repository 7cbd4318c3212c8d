/*
 * Gives the game access to level data. One static call reads a cached JSON object and returns it
 * as text, and another runs a fetch on an AsyncTask background thread.
 */
package com.belbera.sim.game.cash.adbridge;

import android.content.Context;

import com.belbera.sim.game.cash.MyApplication;
import com.belbera.sim.game.cash.UnityPlayerActivity;

import org.json.JSONObject;

import android.os.AsyncTask;
import w3.LevelDataFetcher;
import app.cash.helpers.DataCache;

public class LevelBridge {

    /**
     * Takes the context from the static application instance, so that instance must be set before
     * requestLevelData runs.
     */
    private static Context getContext() {
        return MyApplication.instance.getApplicationContext();
    }

    public static void destroy() {

    }

    public static String getLevelData(String s) {
        // Reads through the cache tied to the player activity; if there is no entry, the result is
        // null and an empty string is returned.
        JSONObject levelData = DataCache.getDefault(UnityPlayerActivity.sPlayerActivity).getAsJSONObject("LEVEL_CACHE_KEY");
        if (levelData != null) {
            return levelData.toString();
        }
        return "";
    }
    public static void requestLevelData(String s) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                // Runs off the main thread, and the fetcher gets the application context.
                return new LevelDataFetcher(getContext()).fetch();
            }
        }.execute();
    }
}
