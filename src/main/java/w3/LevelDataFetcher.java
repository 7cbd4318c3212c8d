package w3;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import api.ApiClient;
import app.cash.helpers.DataCache;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Fetches the game's level data from the server and caches it in the default DataCache under
 * "LEVEL_CACHE_KEY", where LevelBridge.getLevelData reads it.
 */
public class LevelDataFetcher {
    private final Context context;

    public LevelDataFetcher(Context context) {
        this.context = context;
    }

    /**
     * Blocking; returns the data now cached, or null when the server can't be reached or answers
     * something else than a JSON object (the cache then keeps what it had), or when the data can't
     * be written to the cache.
     */
    public JSONObject fetch() {
        try {
            Response<ResponseBody> response = ApiClient.getService().getLevelData().execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject levelData = new JSONObject(response.body().string());
            DataCache.getDefault(context).putJSONObject("LEVEL_CACHE_KEY", levelData);
            return levelData;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
