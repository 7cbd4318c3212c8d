package report;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
        ApiClient.getService().reportBehavior(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
