package com.belbera.sim.game.cash.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Firebase calls this when the instance token is first issued or rotated.
     */
    @Override
    public void onTokenRefresh() {
        // Hand the refreshed push token to the app's token handling.
        com.belbera.sim.game.cash.util.PushTokenManager.updateToken(this, true);
    }
}
