/*
 * Wraps one BillingClient for an activity. The constructor starts connecting, and every store
 * request goes through execute, which runs it at once when the client is ready or queues it in
 * waiting. onBillingSetupFinished later replays the queue in order. Store answers arrive through
 * the three listener interfaces this class implements and are passed on to the
 * BillingUpdatesListener as purchase updates, cancellations and consume results. requests records
 * every request in call order. destroy clears the queue and ends the connection, so requests still
 * queued then never run.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Play billing library for the game: connects to the store, starts a product's purchase flow,
 * consumes and acknowledges purchases, and hands the store's answers to a BillingUpdatesListener.
 * A request made while the store is not connected waits for the connection.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener {
    private static final String TAG = "BillingManager";

    /**
     * The callbacks this manager forwards to; UnityPlayerActivity passes its PurchaseHandler here.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseCanceled();
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /**
     * Requests held while the client is not ready. They run in arrival order after a successful
     * setup and are cleared by destroy.
     */
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    /** What was asked of the store, oldest first: "purchase id", "consume token", "acknowledge token". */
    final List<String> requests = new ArrayList<String>();

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // Connecting starts at once. A failed setup is only logged, and queued requests then stay
        // queued.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "billing setup failed: " + result.getResponseCode());
            return;
        }
        listener.onBillingClientSetupFinished();
        // The list is copied and cleared before the loop, so a runnable that reaches execute
        // changes waiting without disturbing this loop.
        List<Runnable> ready = new ArrayList<Runnable>(waiting);
        waiting.clear();
        for (Runnable request : ready) {
            request.run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. The next execute reconnects only if getConnectionState reports DISCONNECTED.
        Log.w(TAG, "billing service disconnected");
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        // OK passes the purchases through and USER_CANCELED becomes onPurchaseCanceled. Any other
        // code is reported as onPurchasesUpdated(null), the same signal a failed product lookup
        // sends.
        if (code == BillingClient.BillingResponseCode.OK) {
            listener.onPurchasesUpdated(purchases);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener.onPurchaseCanceled();
        } else {
            listener.onPurchasesUpdated(null);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult result, String token) {
        // Passes the raw response code on; the listener decides what a non-OK code means for the
        // token.
        listener.onConsumeFinished(token, result.getResponseCode());
    }

    /** Looks the product up in the store, then opens the store's purchase screen for it. */
    public void initiatePurchaseFlow(final String productId) {
        execute("purchase " + productId, new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                        .build();
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
                        // A failed lookup or an empty result ends the flow with
                        // onPurchasesUpdated(null). Only the first details are used, which for
                        // this one-product query is that product.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
                            listener.onPurchasesUpdated(null);
                            return;
                        }
                        BillingFlowParams flow = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(Collections.singletonList(
                                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build()))
                                .build();
                        billingClient.launchBillingFlow(activity, flow);
                    }
                });
            }
        });
    }

    public void consumePurchase(final String token) {
        execute("consume " + token, new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), BillingManager.this);
            }
        });
    }

    public void acknowledgePurchase(final String token) {
        execute("acknowledge " + token, new Runnable() {
            @Override
            public void run() {
                // The acknowledge result is only logged. No listener hears of it, and nothing here
                // retries a failure.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult result) {
                                Log.i(TAG, "acknowledge " + token + ": " + result.getResponseCode());
                            }
                        });
            }
        });
    }

    public void destroy() {
        waiting.clear();
        billingClient.endConnection();
    }

    /**
     * Logs the request in requests before deciding, then runs it now if the client is ready.
     * Otherwise it queues the request and starts a connection only when the state is DISCONNECTED,
     * so requests made while connecting share one setup.
     */
    private void execute(String request, Runnable runnable) {
        requests.add(request);
        if (billingClient.isReady()) {
            runnable.run();
            return;
        }
        waiting.add(runnable);
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient.startConnection(this);
        }
    }
}
