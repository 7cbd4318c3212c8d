/*
 * Declares the Retrofit requests to the game's server. ApiClient builds the implementation, and a
 * request is sent only when its Call is enqueued or executed. Typed answers are decoded by the
 * Gson converter of ApiClient's main client, while ResponseBody answers are left for the caller to
 * read.
 */
package api;

import bean.AnswerListResponse;
import bean.CommentListResponse;
import bean.CommentPostResult;

import n3.SignInResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The game's server. Bodies are JSON text sent as text/plain, as the callers build them.
 */
public interface AnswerApi {
    @GET("answers")
    Call<AnswerListResponse> getAnswers(@Query("level") String level, @Query("page") int page);

    @GET("comments")
    Call<CommentListResponse> getComments(@Query("level") String level, @Query("page") int page);

    @POST("comments")
    Call<CommentPostResult> postComment(@Body RequestBody body);

    @POST("login")
    Call<SignInResponse> login(@Body RequestBody body);

    @POST("behavior")
    Call<ResponseBody> reportBehavior(@Body RequestBody body);

    /** Answers {"valid": true|false, "res": code}. */
    @POST("iap/verify")
    Call<ResponseBody> verifyIap(@Body RequestBody body);

    @POST("push/token")
    Call<ResponseBody> updateToken(@Body RequestBody body);

    @GET("levels")
    Call<ResponseBody> getLevelData();

    /**
     * An absolute url is used as given; a relative one is resolved against the base address.
     */
    @GET
    Call<ResponseBody> fetch(@Url String url);
}
