package billing;

/**
 * What PurchaseHandler needs from the activity that runs it: the billing manager, and word of a
 * finished purchase and of billing being ready.
 */
public interface BillingHost {
    BillingManager getBillingManager();

    void onPurchaseSuccess(String id);

    void notifyBillingManagerReady();
}
