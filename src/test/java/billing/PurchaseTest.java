/*
 * Drives UnityPlayerActivity's purchase path and plays the billing library's part by calling
 * BillingManager's listener methods directly, while a local GameServer records each verification
 * it receives. Each test reads three pieces of shared state: billing.requests (the store calls the
 * manager made), server.verifications (the JSON checks it sent) and the static
 * UnityPlayer.messages (what reached the game). Server answers arrive on the main looper, so tests
 * run it through await or idle loops before asserting. serverDown points the app at a closed port
 * through the cash.api.url property to exercise the offline rules.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * Purchases as the game makes them through UnityPlayerActivity. No store can be reached here: the
 * tests play the store's part (a purchase arriving, a consume answered) and the server stand-in
 * checks the purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Only a prefix: tests append the product id and a closing parenthesis, e.g. SUCCESS +
     * "coins_100)".
     */
    private static final String SUCCESS = "PaymentController(Clone).PaymentSuccess(";
    private static final String FAILURE = "PaymentController(Clone).PaymentFailure()";

    private GameServer server;
    private UnityPlayerActivity activity;
    private BillingManager billing;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        billing = activity.getBillingManager();
        // messages is static and outlives each test, so it is cleared after setup; anything the
        // launch itself sent would otherwise be counted.
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.shutdown();
        }
        // System properties live for the whole JVM, so the closed-port address serverDown set
        // would otherwise stay in force for later tests.
        System.clearProperty("cash.api.url");
    }

    @Test
    public void gameBuyPausesAndStartsTheStoreFlow() {
        activity.purchase("coins_100");
        // The store request is posted to the main thread; without idling, requests would still be
        // empty here.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("purchase coins_100"), billing.requests);
        // paused: an empty answer from the store fails the purchase the game waits for
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.<Purchase>emptyList());
        assertEquals(Collections.singletonList(FAILURE), UnityPlayer.messages);
    }

    @Test
    public void validConsumableIsCheckedConsumedAndPaid() throws Exception {
        // Only listed tokens pass the server's check; t5 in consumableCheckRules is left out, so
        // it is rejected.
        server.knownPurchases.add("t1");
        buy(billing, "coins_100", "t1", "GPA.1");
        await(() -> billing.requests.contains("consume t1"));
        // Type 1 marks a consumable check; the non-consumable test expects 2.
        assertEquals(1, server.verifications.size());
        JSONObject check = server.verifications.get(0);
        assertEquals(1, check.getInt("type"));
        assertEquals("coins_100", check.getString("productId"));
        assertEquals("t1", check.getString("token"));
        // Payment is reported only after the store confirms the consume, not when the check
        // passes.
        assertTrue(UnityPlayer.messages.isEmpty());
        billing.onConsumeResponse(result(BillingResponseCode.OK), "t1"); // the store consumed it
        assertEquals(Collections.singletonList(SUCCESS + "coins_100)"), UnityPlayer.messages);
    }

    @Test
    public void nonConsumableIsAcknowledgedAndCheckedOnceAcrossLaunches() throws Exception {
        server.knownPurchases.add("t2");
        activity.purchase("vip");
        ShadowLooper.idleMainLooper();
        buy(billing, "vip", "t2", "GPA.2");
        await(() -> UnityPlayer.messages.contains(SUCCESS + "vip)"));
        assertTrue(billing.requests.contains("acknowledge t2"));
        assertEquals(2, server.verifications.get(0).getInt("type"));

        // The same token arrives again in this activity and then in a freshly built one; neither
        // may send a second check, so the record of checked tokens outlives one activity instance.
        buy(billing, "vip", "t2", "GPA.2");
        UnityPlayerActivity relaunched = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        buy(relaunched.getBillingManager(), "vip", "t2", "GPA.2");
        // Nothing should happen, so there is no condition to await; the looper runs for about half
        // a second (20 × 25 ms) to let any stray check arrive before counting.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(1, server.verifications.size());
    }

    @Test
    public void cancelOrEmptyWhilePausedFailsAndSetupTellsTheGame() {
        billing.onBillingSetupFinished(result(BillingResponseCode.OK));
        assertEquals(Collections.singletonList("PaymentController(Clone).OnBillingReady()"), UnityPlayer.messages);
        UnityPlayer.messages.clear();

        // With no purchase pending, empty and error answers send the game nothing.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.<Purchase>emptyList());
        billing.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        assertTrue(UnityPlayer.messages.isEmpty()); // the game waits for nothing

        activity.purchase("coins_100");
        ShadowLooper.idleMainLooper();
        // While a purchase is pending, a cancel and a plain error each give one FAILURE, two in
        // all.
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        activity.purchase("coins_100");
        ShadowLooper.idleMainLooper();
        billing.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        assertEquals(Arrays.asList(FAILURE, FAILURE), UnityPlayer.messages);
    }

    @Test
    public void consumableCheckRules() throws Exception {
        // server unreachable: a Google Play order succeeds, any other fails; both are consumed
        serverDown();
        buy(billing, "coins_100", "t3", "GPA.3");
        await(() -> billing.requests.contains("consume t3"));
        billing.onConsumeResponse(result(BillingResponseCode.OK), "t3");
        assertEquals(Collections.singletonList(SUCCESS + "coins_100)"), UnityPlayer.messages);
        UnityPlayer.messages.clear();
        buy(billing, "coins_100", "t4", "X.4");
        await(() -> UnityPlayer.messages.contains(FAILURE));
        assertTrue(billing.requests.contains("consume t4"));

        // cheating: consumed, failed
        server = GameServer.start();
        UnityPlayer.messages.clear();
        // t5 is not in the new server's known list, so the check fails; the token is consumed
        // anyway and exactly one verification reaches the server.
        buy(billing, "coins_100", "t5", "GPA.5");
        await(() -> UnityPlayer.messages.contains(FAILURE));
        assertTrue(billing.requests.contains("consume t5"));
        assertEquals(1, server.verifications.size());

        // once cheating was seen, an unreachable server fails even a Google Play order
        serverDown();
        UnityPlayer.messages.clear();
        buy(billing, "coins_100", "t6", "GPA.6");
        await(() -> UnityPlayer.messages.contains(FAILURE));
        // Checks the whole list rather than just that FAILURE came, so a late success would also
        // be caught.
        assertFalse(UnityPlayer.messages.toString().contains("PaymentSuccess"));
    }

    /** The server stops; its closed port is what the app keeps calling. */
    private void serverDown() {
        // The URL is read before shutdown and nulling; tearDown then skips a second shutdown
        // because server is null.
        String url = server.url();
        server.shutdown();
        server = null;
        System.setProperty("cash.api.url", url);
    }

    /**
     * Delivers one purchase as the store would: JSON with purchaseState 0 and acknowledged false,
     * a fixed signature and an OK result. The order id picks the offline rule, e.g. "GPA.3"
     * succeeds and "X.4" fails.
     */
    private static void buy(BillingManager billing, String product, String token, String order) throws Exception {
        String json = new JSONObject().put("orderId", order).put("packageName", "com.belbera.sim.game.cash")
                .put("productId", product).put("purchaseToken", token).put("purchaseState", 0)
                .put("acknowledged", false).toString();
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(new Purchase(json, "sig")));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** The server's answers arrive on the main looper: run it until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idling plus a 25 ms sleep, about five seconds; the final assert
        // fails the test if the condition never held instead of returning quietly.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
