/*
 * Receives Google Play Billing updates and reports each purchase to the Unity PaymentController
 * object as PaymentSuccess or PaymentFailure, optionally after server verification through
 * UnityPlayerActivity.verifyIap. Consumable products go through queuePurchase, which records the
 * token's product id and consumes it; onConsumeFinished then looks the token up to report success.
 * Non-consumables go through verifyPurchase and are acknowledged instead of consumed. When
 * UnityPlayerActivity.sVerifyEnabled is false, both paths skip verification. Otherwise a cheating
 * result sets a shared flag that turns later timeouts into failures until a successful
 * verification clears it.
 */
package com.belbera.sim.game.cash;

import android.content.SharedPreferences;
import android.text.TextUtils;

import billing.BillingHost;
import billing.BillingManager;

import com.android.billingclient.api.Purchase;
import com.belbera.sim.game.cash.analytics.AnalyticsHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import store.ProductIds;

public class PurchaseHandler implements BillingManager.BillingUpdatesListener {
    /**
     * The string passed back to each method is used as the purchase token.
     */
    public interface VerifyCallback {
        void onVerified(String id, int res);
        void onTimeout(String id);
        void onCheating(String id, int res);
    }

    private BillingHost billingManager;
    /**
     * Set by pause() and cleared by resume() or onPurchaseFailed. While it is true, a null or
     * empty purchases update reports failure, and a non-consumable success is also sent to Unity.
     */
    private boolean paused;
    /**
     * Purchase tokens already sent for consumable verification. A token seen again is dropped, and
     * tokens are never removed from this list.
     */
    private ArrayList<String> pendingTokens;
    /**
     * Maps a purchase token to its product id. An entry is written before consumePurchase, so that
     * onConsumeFinished can resolve the token back to a product.
     */
    private HashMap<String, String> productIdByToken;
    /**
     * Loaded lazily from player prefs, and holds the non-consumable tokens already sent for
     * verification.
     */
    private Set<String> consumedTokens;
    /**
     * Shared by both verification flows, so a cheating result on any purchase makes the next
     * timeout of any purchase a failure. Only onVerified clears it.
     */
    private boolean cheatingDetected;

    public PurchaseHandler(BillingHost billingManager) {
        this.billingManager = billingManager;
    }

    /**
     * Consumables always notify Unity. A non-consumable notifies Unity only while paused and then
     * clears paused, so one reported while not paused reaches billingManager but sends no
     * PaymentSuccess.
     */
    private void onConsumed(String id) {
        if (this.paused || !ProductIds.getNonConsumables().contains(id)) {
            AnalyticsHelper.sendRealTimeEvents("pay", id, "consume");
            UnityPlayer.UnitySendMessage("PaymentController(Clone)", "PaymentSuccess", id);
        }
        if (ProductIds.getNonConsumables().contains(id)) {
            resume();
        }
    }

    private void onPurchaseSucceeded(final String id) {
        onConsumed(id);
        billingManager.onPurchaseSuccess(id);
    }

    /**
     * Each token is sent for verification at most once, even across launches. A repeated token
     * returns silently, and no callback reaches Unity.
     */
    private void verifyPurchase(final String id, String checkData, final String orderId) {
        if (!UnityPlayerActivity.sVerifyEnabled) {
            onPurchaseSucceeded(id);
            return;
        }

        // Tokens already sent for verification are remembered across launches.
        SharedPreferences prefs = MyApplication.instance.getPlayerPrefs();
        if (this.consumedTokens == null) {
            // Copied into a new HashSet because the set returned by SharedPreferences must not be
            // modified.
            this.consumedTokens = new HashSet<String>(prefs.getStringSet("iap_consumed_tokens", new HashSet<String>()));
        }
        if (this.consumedTokens.contains(checkData)) {
            return;
        }

        this.consumedTokens.add(checkData);
        // Persisted before the verification request goes out, so the token stays marked even if
        // the request never completes.
        prefs.edit().putStringSet("iap_consumed_tokens", this.consumedTokens).apply();

        AnalyticsHelper.sendRealTimeEvents("verification", "check", id + "@" + checkData + "@" + orderId);
        UnityPlayerActivity.sPlayerActivity.verifyIap(2, id, checkData, new VerifyCallback() {
            @Override
            public void onVerified(String token, int res) {
                billingManager.getBillingManager().acknowledgePurchase(token);
                onPurchaseSucceeded(id);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", id + "@" + token + "@" + orderId + "@" + res);

                cheatingDetected = false;
            }

            @Override
            public void onTimeout(String token) {
                // A timeout counts as success only for Google Play orders and when no cheating was seen.
                if (cheatingDetected || (!TextUtils.isEmpty(orderId) && !orderId.startsWith("GPA"))) {
                    onPurchaseFailed();
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", id + "@" + token + "@" + orderId);
                } else {
                    onPurchaseSucceeded(id);
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", id + "@" + token + "@" + orderId);
                }
                // Acknowledged in both branches, so the timeout outcome only decides what Unity is
                // told.
                billingManager.getBillingManager().acknowledgePurchase(token);
            }

            @Override
            public void onCheating(String token, int res) {
                billingManager.getBillingManager().acknowledgePurchase(token);
                onPurchaseFailed();
                cheatingDetected = true;
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", id + "@" + token + "@" + orderId + "@" + res);
            }
        });
    }

    /**
     * A result of 0 means success. Any other code, a map that was never created, or a token with
     * no recorded product reports failure. Entries stay in the map after use.
     */
    @Override
    public void onConsumeFinished(String id, int result) {
        if (result != 0 || this.productIdByToken == null) {
            onPurchaseFailed();
            return;
        }

        String productId = this.productIdByToken.get(id);
        if (productId != null) {
            onPurchaseSucceeded(productId);
        } else {
            onPurchaseFailed();
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        billingManager.notifyBillingManagerReady();
    }

    /**
     * Only the first product of each purchase is used, and purchases without products are skipped.
     * A null or empty list reports failure only while paused.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> list) {
        if (list == null || list.size() == 0) {
            if (this.paused) {
                onPurchaseFailed();
            }
            return;
        }

        for (Purchase purchase : list) {
            if (purchase.getProducts() == null || purchase.getProducts().size() == 0) {
                continue;
            }

            String id = purchase.getProducts().get(0);
            String checkData = purchase.getPurchaseToken();
            if (ProductIds.getNonConsumables().contains(id)) {
                verifyPurchase(id, checkData, purchase.getOrderId());
            } else {
                queuePurchase(id, checkData, purchase.getOrderId());
            }
        }
    }

    @Override
    public void onPurchaseCanceled() {
        onPurchaseFailed();
    }

    /**
     * Without verification, the token is recorded and consumed at once. With verification, the
     * token is checked against pendingTokens before verifyIap is called. A verified result or a
     * lenient timeout records and consumes the token, which leads to success in onConsumeFinished.
     * A cheating result or a strict timeout consumes the token without recording it, so failure is
     * reported directly and again from onConsumeFinished.
     */
    public void queuePurchase(final String productId, String token, final String orderId) {
        if (this.productIdByToken == null) {
            this.productIdByToken = new HashMap<String, String>();
        }

        if (!UnityPlayerActivity.sVerifyEnabled) {
            this.productIdByToken.put(token, productId);
            this.billingManager.getBillingManager().consumePurchase(token);
            return;
        }

        if (this.pendingTokens == null) {
            this.pendingTokens = new ArrayList<String>();
        } else if (this.pendingTokens.contains(token)) {
            return;
        }

        this.pendingTokens.add(token);

        AnalyticsHelper.sendRealTimeEvents("verification", "check", productId + "@" + token + "@" + orderId);
        UnityPlayerActivity.sPlayerActivity.verifyIap(1, productId, token, new VerifyCallback() {
            @Override
            public void onVerified(String id, int res) {
                PurchaseHandler.this.productIdByToken.put(id, productId);
                PurchaseHandler.this.billingManager.getBillingManager().consumePurchase(id);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", productId + "@" + id + "@" + orderId + "@" + res);

                cheatingDetected = false;
            }

            @Override
            public void onTimeout(String id) {
                // For example, orderId "GPA.1234" with no earlier cheating counts as success, as
                // does an empty or null order id. Any other non-empty id such as "X99" counts as
                // failure.
                if (cheatingDetected || (!TextUtils.isEmpty(orderId) && !orderId.startsWith("GPA"))) {
                    PurchaseHandler.this.billingManager.getBillingManager().consumePurchase(id);
                    onPurchaseFailed();
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", productId + "@" + id + "@" + orderId);
                } else {
                    PurchaseHandler.this.productIdByToken.put(id, productId);
                    PurchaseHandler.this.billingManager.getBillingManager().consumePurchase(id);
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", productId + "@" + id + "@" + orderId);
                }
            }

            @Override
            public void onCheating(String id, int res) {
                PurchaseHandler.this.billingManager.getBillingManager().consumePurchase(id);
                onPurchaseFailed();
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", productId + "@" + id + "@" + orderId + "@" + res);
                cheatingDetected = true;
            }
        });
    }

    /**
     * Sends PaymentFailure to Unity with an empty argument and clears the paused flag.
     */
    public void onPurchaseFailed() {
        UnityPlayer.UnitySendMessage("PaymentController(Clone)", "PaymentFailure", "");
        resume();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
