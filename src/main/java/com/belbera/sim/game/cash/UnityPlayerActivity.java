/*
 * Hosts the Unity player full screen, with an overlay FrameLayout above it for the comment and
 * answer fragments. It links the game to billing, Google sign-in and keyboard-height events. The
 * game-facing methods do their fragment and billing work inside runOnUiThread. purchase() starts
 * BillingManager's flow, whose results go to PurchaseHandler, and that handler takes this activity
 * as its BillingHost. verifyIap checks a purchase with the server. The statics sPlayerActivity and
 * mIsRunning let other code find the live instance and whether it is resumed.
 */
package com.belbera.sim.game.cash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belbera.sim.game.cash.analytics.AnalyticsHelper;
import com.belbera.sim.game.cash.notification.UserNotificationManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import app.cash.helpers.KeyboardHeightListener;
import app.cash.helpers.KeyboardHeightPopup;
import app.cash.helpers.SocialSignIn;
import app.comment.AnswerListFragment;
import app.comment.CommentFragment;
import billing.BillingHost;
import billing.BillingManager;
import de.greenrobot.event.EventBus;
import event.LayoutMarginEvent;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: shows the game, runs purchases for it, and hosts the comment and answer screens
 * over it when the game asks.
 */
public class UnityPlayerActivity extends BaseLoginActivity implements BillingHost,
        CommentFragment.CommentListener, AnswerListFragment.CommentHost, KeyboardHeightListener {
    /**
     * Written by createIntentFromNtf and read by handleNotifyIntent.
     */
    public static final String EXTRA_NOTIFY_CODE = "notify_code";
    /**
     * Matched in onActivityResult to send the sign-in result to SocialSignIn.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer activity keeps its reference when an older one is destroyed.
     */
    public static UnityPlayerActivity sPlayerActivity;
    /** True while the activity is resumed. */
    public static boolean mIsRunning = false;
    public static int mRewardType;
    public static int mVideoLikeRecommendLevel;
    /** Purchases are checked with the game's server. */
    public static boolean sVerifyEnabled = true;

    protected UnityPlayer mUnityPlayer;
    private FrameLayout overlay;
    private BillingManager billingManager;
    private PurchaseHandler purchaseHandler;
    private GoogleSignInClient googleSignInClient;
    private KeyboardHeightPopup keyboardHeightPopup;
    /**
     * The outcome of Google sign-in as reported by SocialSignIn: success is only logged, and
     * failure shows a short toast.
     */
    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onSignedIn() {
            Log.i("SignIn", "signed in");
        }

        @Override
        public void onSignInFailed() {
            Toast.makeText(UnityPlayerActivity.this, getString(R.string.sign_in_failure), Toast.LENGTH_SHORT).show();
        }
    };

    public interface LoginCallback {
        void onSignedIn();

        void onSignInFailed();
    }

    /** Opens the game from a notification, carrying the notifier's code. */
    public static Intent createIntentFromNtf(Context context, int code) {
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        // With CLEAR_TOP, activities above an existing instance are closed. The code is read in
        // onCreate or onNewIntent, whichever receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_NOTIFY_CODE, code);
        return intent;
    }

    /**
     * The game's config text kept in the player prefs: the first non-empty argument before the
     * last names the key ("config" when none does); the last argument is the fallback.
     */
    public static String getConfigString(String... args) {
        String key = "config";
        // Scans every argument but the last. For example, ("", "level_cfg", "{}") reads key
        // level_cfg with fallback {}, while ("{}") alone reads key config. With no arguments,
        // args[args.length - 1] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length - 1; i++) {
            if (!TextUtils.isEmpty(args[i])) {
                key = args[i];
                break;
            }
        }
        return MyApplication.instance.getPlayerPrefs().getString(key, args[args.length - 1]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sPlayerActivity = this;
        FrameLayout root = new FrameLayout(this);
        mUnityPlayer = new UnityPlayer(this);
        root.addView(mUnityPlayer);
        overlay = new FrameLayout(this);
        // The overlay sits above the player and carries the fragment_container id that showOverlay
        // and hideOverlay use.
        overlay.setId(R.id.fragment_container);
        root.addView(overlay);
        setContentView(root);

        // The handler is created first because it is the listener BillingManager reports to, and
        // the manager's constructor already starts connecting.
        purchaseHandler = new PurchaseHandler(this);
        billingManager = new BillingManager(this, purchaseHandler);
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestProfile().build());
        keyboardHeightPopup = new KeyboardHeightPopup(this);
        keyboardHeightPopup.setListener(this);
        handleNotifyIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotifyIntent(intent);
    }

    private void handleNotifyIntent(Intent intent) {
        // A missing intent or extra gives 0. Only code 1010 restores the reward notification
        // probability.
        int code = intent == null ? 0 : intent.getIntExtra(EXTRA_NOTIFY_CODE, 0);
        if (code == 1010) {
            UserNotificationManager.restoreProbability(this, "notif_reward_probability");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsRunning = true;
        // Deferred with post so the popup is shown once the resumed window is set up. The null
        // check covers onDestroy having run before the post.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (keyboardHeightPopup != null) {
                    keyboardHeightPopup.show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        mIsRunning = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Nulling the popup makes a still-pending show from onResume do nothing.
        // billingManager.destroy also drops any queued store requests.
        keyboardHeightPopup.closePopup();
        keyboardHeightPopup = null;
        billingManager.destroy();
        if (sPlayerActivity == this) {
            sPlayerActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            SocialSignIn.handleGoogleSignInResult(this, googleSignInClient, data, loginCallback);
        }
    }

    // ---- purchases ----

    /** Called by the game to buy a product. */
    public void purchase(final String productId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pauses purchaseHandler and then starts the flow, which may wait for the billing
                // connection.
                purchaseHandler.pause();
                billingManager.initiatePurchaseFlow(productId);
            }
        });
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }

    @Override
    public void onPurchaseSuccess(String id) {
        AnalyticsHelper.getInstance(this).sendEvent("pay", "success", id);
    }

    @Override
    public void notifyBillingManagerReady() {
        // Tells the Unity object PaymentController(Clone) to run OnBillingReady.
        UnityPlayer.UnitySendMessage("PaymentController(Clone)", "OnBillingReady", "");
    }

    /**
     * Asks the game's server whether a purchase is genuine: type 1 a consumable, 2 a
     * non-consumable. The server's answer gives onVerified or onCheating; no answer in time,
     * onTimeout.
     */
    public void verifyIap(int type, String productId, final String token, final PurchaseHandler.VerifyCallback callback) {
        // A failed put is only printed, and the body is sent with whatever fields were set, as
        // text/plain.
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("productId", productId);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json.toString());
        ApiClient.getService().verifyIap(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Any parse problem ends in onTimeout: a null body (as on an HTTP error),
                    // non-JSON text, or a missing valid field. res defaults to 0. For example,
                    // {"valid": false, "res": 3} calls onCheating(token, 3).
                    JSONObject answer = new JSONObject(response.body().string());
                    if (answer.getBoolean("valid")) {
                        callback.onVerified(token, answer.optInt("res"));
                    } else {
                        callback.onCheating(token, answer.optInt("res"));
                    }
                } catch (Exception e) {
                    callback.onTimeout(token);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures and cancellation are reported as onTimeout too.
                callback.onTimeout(token);
            }
        });
    }

    // ---- comment and answer screens ----

    /** Called by the game: shows a level's comments over the game. */
    public void showComments(final String level, final int displayLevel, final String title, final String des,
                             final boolean isPrize, final int likeCount, final int buddyClick) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showOverlay returns the fragment already shown under the tag, if there is one,
                // so a repeat call rebinds the existing screen instead of adding a second.
                CommentFragment fragment = (CommentFragment) showOverlay(new CommentFragment(), "comments");
                fragment.setListener(UnityPlayerActivity.this);
                fragment.bindLevel(level, displayLevel, title, des, isPrize, likeCount, buddyClick);
            }
        });
    }

    /** Called by the game: shows a level's answer videos over the game. */
    public void showAnswers(final String level, final String videoPath, final String imgPath, final boolean isShare,
                            final int isSuccess, final int isShareSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnswerListFragment fragment = (AnswerListFragment) showOverlay(new AnswerListFragment(), "answers");
                fragment.setCommentFragment(UnityPlayerActivity.this);
                fragment.setContent(level, videoPath, imgPath, isShare, isSuccess, isShareSuccess);
            }
        });
    }

    /** Called by the game: closes the comment or answer screen. */
    public void hideOverlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes whichever fragment is in the container, comments or answers. commitNow
                // finishes the removal before the runnable returns.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (shown != null) {
                    getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
                }
            }
        });
    }

    private Fragment showOverlay(Fragment fragment, String tag) {
        // A screen already shown under this tag is reused. Otherwise replace swaps out the other
        // screen, so the container holds at most one of these fragments.
        Fragment shown = getSupportFragmentManager().findFragmentByTag(tag);
        if (shown != null) {
            return shown;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commitNow();
        return fragment;
    }

    /** Posting a comment needs a social login: start Google sign-in. */
    @Override
    public void onLevelSelected(String level) {
        // Opens the Google sign-in screen. Its result comes back to onActivityResult under
        // RC_GOOGLE_SIGN_IN and then to loginCallback.
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Passes the keyboard height to EventBus subscribers as a LayoutMarginEvent.
        EventBus.getDefault().post(new LayoutMarginEvent(height));
    }
}
