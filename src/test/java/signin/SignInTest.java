/*
 * Runs under Robolectric against a local GameServer that setUp starts fresh for each test and
 * tearDown stops, so server.logins only holds logins made by that test. Sign-in results go in
 * either through the intent the activity starts for a result or straight into SocialSignIn.
 * Outcomes are read back from stored preferences, the server's recorded logins, the SignIn log
 * tag, the latest toast and the callback's record in heard. The server login finishes later, so
 * the tests poll with await before asserting on it.
 */
package signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.cash.helpers.PrefsHelper;
import app.cash.helpers.SocialSignIn;
import server.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static server.GameDataTest.await;

/** Google and Facebook sign-in, and the login with the game's server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private GameServer server;
    private Context context;
    /**
     * Each callback call appends its method name, so comparing heard.toString() with, for example,
     * "[onSignInFailed]" checks both which callbacks fired and how many times.
     */
    private final List<String> heard = new ArrayList<String>();
    private final UnityPlayerActivity.LoginCallback callback = new UnityPlayerActivity.LoginCallback() {
        @Override
        public void onSignedIn() {
            heard.add("onSignedIn");
        }

        @Override
        public void onSignInFailed() {
            heard.add("onSignInFailed");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** What Google's sign-in activity hands back: the account, or only a status. */
    private static Intent googleResult(String id, Status status) {
        // The status goes into every result, but the account is added only when an id is given,
        // which models a result that carries only a status.
        Intent data = new Intent().putExtra("googleSignInStatus", status);
        if (id != null) {
            // With id "42", the test later expects "42" as gp_user_id and uniqId, "Ann" as the
            // name and this exact photo URL as the profile picture.
            data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(id, null, "ann@example.com", "Ann",
                    "Ann", "Lee", Uri.parse("http://127.0.0.1/ann.png"), Long.MAX_VALUE / 1000, "x" + id, new HashSet<Scope>()));
        }
        return data;
    }

    private void handle(Intent data) {
        // Sends a result straight to SocialSignIn with a default-options client, skipping the
        // activity, so that only the callback and the stored values show the outcome.
        SocialSignIn.handleGoogleSignInResult(context,
                GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN), data, callback);
    }

    @Test
    public void googleSignInFromTheCommentScreenLogsIn() throws Exception {
        // setup() takes the activity through creation, start and resume before a level is
        // selected.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Selecting a level is expected to start Google sign-in for a result; the test reads that
        // started intent back instead of building one.
        activity.onLevelSelected("3");
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answering with RESULT_OK and account "42" goes through the activity's own result
        // handling.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, googleResult("42", Status.RESULT_SUCCESS));
        // user_id stays 0 until the server login has finished, so waiting for a non-zero value
        // makes sure the prefs and server.logins checked below are filled.
        await(() -> PrefsHelper.getInt2(context, "user_id", 0) != 0);

        assertEquals("42", PrefsHelper.getString2(context, "gp_user_id"));
        assertEquals("Ann", PrefsHelper.getString2(context, "gp_user_name"));
        assertEquals("http://127.0.0.1/ann.png", PrefsHelper.getString2(context, "gp_user_profile_pic"));
        assertTrue(PrefsHelper.getBoolean2(context, "got_gp_info", false));
        assertEquals("signed in", ShadowLog.getLogsForTag("SignIn").get(0).msg);
        JSONObject login = server.logins.get(0);
        assertEquals("42", login.getString("uniqId"));
        assertEquals(2, login.getInt("authType"));
        assertEquals(1, PrefsHelper.getInt2(context, "user_id", 0)); // the server's id for "42"
    }

    @Test
    public void failedEmptyOrUnansweredSignInsStoreNothing() throws Exception {
        // A result that holds only an error status must report failure at once, because heard is
        // checked here without await.
        handle(googleResult(null, new Status(CommonStatusCodes.ERROR)));
        assertEquals("[onSignInFailed]", heard.toString());
        // A success status with an empty id calls no callback at all: heard still holds a single
        // entry, and neither a stored id nor a server login follows.
        handle(googleResult("", Status.RESULT_SUCCESS));
        assertEquals("[onSignInFailed]", heard.toString());
        assertEquals("", PrefsHelper.getString2(context, "gp_user_id"));
        assertTrue(server.logins.isEmpty());

        server.shutdown(); // the game's server can't be reached
        // The Google result itself succeeds here, but the server login cannot be made, so the
        // second onSignInFailed arrives later and is awaited.
        handle(googleResult("42", Status.RESULT_SUCCESS));
        await(() -> heard.size() == 2);
        assertEquals("[onSignInFailed, onSignInFailed]", heard.toString());
        assertEquals(0, PrefsHelper.getInt2(context, "user_id", 0));
    }

    @Test
    public void facebookWithoutTokenOrCancelledTellsThePlayer() {
        // Calling with nulls, meaning no token, shows the sign_in_failure toast.
        SocialSignIn.fetchFacebookProfile(context, null, null, callback);
        assertEquals(context.getString(R.string.sign_in_failure), ShadowToast.getTextOfLatestToast());
        SocialSignIn.handleFacebookCancel(context, null, true);
        assertEquals(context.getString(R.string.sign_in_cancel), ShadowToast.getTextOfLatestToast());
        // Neither the failure path nor the cancel path calls the callback.
        assertTrue(heard.isEmpty());
    }
}
