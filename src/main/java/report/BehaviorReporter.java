package report;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Tells the game's server what the player did with an answer video (the action codes are
 * AnswerAdapter's). Fire and forget: a failed report is dropped.
 */
public class BehaviorReporter {
    public static void report(String videoId, int action) {
        JSONObject json = new JSONObject();
        try {
            json.put("videoId", videoId);
            json.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json.toString());
        ApiClient.getService().reportBehavior(body).enqueue(ApiClient.DISCARD_ANSWER);
    }
}
