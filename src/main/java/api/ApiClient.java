package api;

import android.os.Handler;
import android.os.Looper;

import com.belbera.sim.game.cash.MyApplication;
import com.belbera.sim.game.cash.R;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.Executor;

/**
 * The one client of the game's server. Its address is the api_base_url resource (this machine),
 * unless the system property cash.api.url names another; a changed address builds a new client.
 */
public class ApiClient {
    private static ApiClient sInstance;
    /** Callbacks run on the main thread, as Retrofit does on Android (on a plain JVM it would not). */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /** For calls whose answer nobody reads: closes it; a failure is dropped. */
    public static final Callback<ResponseBody> DISCARD_ANSWER = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.body() != null) {
                response.body().close();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    };

    private final String baseUrl;
    private final AnswerApi api;
    private final AnswerApi downloads;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        api = new Retrofit.Builder().baseUrl(baseUrl)
                .client(MyApplication.createHttpClient())
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(AnswerApi.class);
        downloads = new Retrofit.Builder().baseUrl(baseUrl)
                .client(MyApplication.createFallbackHttpClient())
                .callbackExecutor(MAIN_THREAD)
                .build().create(AnswerApi.class);
    }

    public static synchronized ApiClient getInstance() {
        String url = System.getProperty("cash.api.url", MyApplication.instance.getString(R.string.api_base_url));
        if (sInstance == null || !sInstance.baseUrl.equals(url)) {
            sInstance = new ApiClient(url);
        }
        return sInstance;
    }

    public static AnswerApi getApi() {
        return getInstance().api;
    }

    public static AnswerApi getService() {
        return getInstance().api;
    }

    /** Downloads a file, through the client with the longer timeouts. */
    public Call<ResponseBody> fetch(String url) {
        return downloads.fetch(url);
    }
}
