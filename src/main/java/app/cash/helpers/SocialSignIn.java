/*
 * Turns a Facebook or Google sign-in into an account on the game's server. Each path reads the
 * provider's profile, caches its id, name and picture URL in preferences through PrefsHelper, then
 * posts a JSON body to ApiClient's login call, with authType 1 for Facebook or 2 for Google. A
 * successful reply stores the server's user_id and calls the caller's LoginCallback; failures go
 * to onSignInFailed or, on the Facebook path before the server call, to handleFacebookCancel,
 * which logs out and shows a toast. Both paths return at once and finish in asynchronous
 * callbacks.
 */
package app.cash.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import api.ApiClient;

import n3.SignInResponse;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialSignIn {

    // Logs out of Facebook and tells the user that sign-in was cancelled or failed.
    public static void handleFacebookCancel(Context context, LoginButton loginButton, boolean cancel) {

        // Copies the button's audience and login behaviour onto the shared LoginManager before
        // logging out, so the logout uses the same settings as the button.
        if (loginButton != null) {
            LoginManager mgr = LoginManager.getInstance();
            mgr.setDefaultAudience(loginButton.getDefaultAudience());
            mgr.setLoginBehavior(loginButton.getLoginBehavior());
            mgr.logOut();
        }

        if (context != null) {
            // cancel picks the message: true for a user cancel, false for a failure; every call
            // inside this class passes false.
            if (cancel) {
                Toast.makeText(context, context.getString(R.string.sign_in_cancel), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.sign_in_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void signOutGoogle(Context context, GoogleSignInClient googleSignInClient) {
        googleSignInClient.signOut();
    }

    /**
     * Requests the Facebook profile for the token and, if it has an id, registers that account
     * with the server; a null token goes straight to the failure toast without any network call.
     */
    public static void fetchFacebookProfile(final Context context, AccessToken accessToken, final LoginButton loginButton, final UnityPlayerActivity.LoginCallback callback) {
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                // getString throws when the field is missing, and a null object
                                // throws too; both land in the outer catch, which logs out and
                                // shows the failure toast.
                                String key = object.getString("id");
                                if (!TextUtils.isEmpty(key)) {
                                    String name = object.getString("name");
                                    // Builds a 100x100 picture URL from the user id instead of
                                    // reading the picture field of the response.
                                    String dp = ImageRequest.getProfilePictureUri(key, 100, 100).toString();

                                    PrefsHelper.putString2(context,"fb_user_id", key);
                                    PrefsHelper.putString2(context,"fb_user_name", name);
                                    PrefsHelper.putString2(context,"fb_user_profile_pic", dp);
                                    // got_fb_info is set before the server replies, so it records
                                    // that the profile was read, not that the server login
                                    // succeeded.
                                    PrefsHelper.putBoolean2(context,"got_fb_info", true);

                                    JSONObject jsonObject = new JSONObject();

                                    // A missing first_name or last_name throws JSONException here;
                                    // it is only printed, and the body is sent with whatever
                                    // fields were put before the failure.
                                    try {
                                        jsonObject.put("uniqId", key);
                                        jsonObject.put("authType", 1);
                                        jsonObject.put("firstName", object.getString("first_name"));
                                        jsonObject.put("lastName", object.getString("last_name"));
                                        jsonObject.put("profileUrl", dp);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The JSON is sent as a text/plain body, not as
                                    // application/json.
                                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());

                                    ApiClient.getService().login(body).enqueue(new Callback<SignInResponse>() {
                                        @Override
                                        public void onFailure(Call<SignInResponse> call, Throwable t) {
                                            if (callback != null) {callback.onSignInFailed();
                                            }
                                        }

                                        @Override
                                        public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                                            SignInResponse signInResponse = response.body();
                                            // Only a 2xx status with a parsed body counts as
                                            // success; an error status or an empty body reports
                                            // failure, as a network error does in onFailure.
                                            if (signInResponse != null && response.isSuccessful()) {
                                                // Both providers write the server's id to the same
                                                // user_id key, so the latest successful sign-in
                                                // overwrites the earlier one.
                                                PrefsHelper.putInt2(context, "user_id", signInResponse.getData().getUserId());
                                                if (callback != null) {
                                                    callback.onSignedIn();
                                                }
                                            } else if (callback != null) {
                                                callback.onSignInFailed();
                                            }
                                        }
                                    });

                                } else {
                                    handleFacebookCancel(context, loginButton, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handleFacebookCancel(context, loginButton, false);
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // picture is requested, but the callback builds its own picture URL from the id
            // instead of reading it.
            parameters.putString("fields", "id,first_name,last_name,name,picture");
            request.setParameters(parameters);
            // executeAsync returns at once; the result arrives in onCompleted above.
            request.executeAsync();
        } else {
            handleFacebookCancel(context, loginButton, false);
        }
    }

    /**
     * Reads the Google account from the sign-in result Intent and registers it with the server in
     * the same way as the Facebook path.
     */
    public static void handleGoogleSignInResult(final Context context, GoogleSignInClient googleSignInClient, Intent intent, final UnityPlayerActivity.LoginCallback callback) {

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
        try {

            // getResult throws ApiException when sign-in failed or was cancelled, which goes
            // straight to onSignInFailed.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            String key = account.getId();
            // An empty id skips everything below, including the callback and the sign-out, so the
            // caller gets no result in that case.
            if (!TextUtils.isEmpty(key)) {
                String name = account.getDisplayName();

                // Accounts without a photo store and send an empty profileUrl rather than null.
                String dp = "";
                if (account.getPhotoUrl() != null) {
                    dp = account.getPhotoUrl().toString();
                }


                PrefsHelper.putString2(context,"gp_user_id", key);
                PrefsHelper.putString2(context,"gp_user_name", name);
                PrefsHelper.putString2(context,"gp_user_profile_pic", dp);
                PrefsHelper.putBoolean2(context,"got_gp_info", true);

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("uniqId", key);
                    jsonObject.put("authType", 2);
                    // getGivenName and getFamilyName may be null, and JSONObject.put with a null
                    // value leaves the key out of the body.
                    jsonObject.put("firstName", account.getGivenName());
                    jsonObject.put("lastName", account.getFamilyName());
                    jsonObject.put("profileUrl", dp);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());

                ApiClient.getService().login(body).enqueue(new Callback<SignInResponse>() {
                    @Override
                    public void onFailure(Call<SignInResponse> call, Throwable t) {
                        if (callback != null) {callback.onSignInFailed();
                        }
                    }

                    @Override
                    public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                        SignInResponse signInResponse = response.body();
                        if (signInResponse != null && response.isSuccessful()) {
                            PrefsHelper.putInt2(context, "user_id", signInResponse.getData().getUserId());
                            if (callback != null) {
                                callback.onSignedIn();
                            }
                        } else if (callback != null) {
                            callback.onSignInFailed();
                        }
                    }
                });
                // Runs right after enqueue, before the server replies, so the Google client is
                // signed out whether or not the server login succeeds.
                signOutGoogle(context, googleSignInClient);
            }
        } catch (ApiException e) {
            if (callback != null) {
                callback.onSignInFailed();
            }
        }
    }
}
