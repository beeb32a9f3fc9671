/*
 * Called by Firebase when the instance ID token changes; the refreshed token is logged and handed
 * to sendRegistrationToServer.
 */
package com.obsalio.chineselisteningpodcast.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obsalio.chineselisteningpodcast.utils.Logger;

public class MyFireBaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.logVerbose("MyFireBaseIIDService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);

    }

    /**
     * The one place a refreshed token is passed to; onTokenRefresh hands it over without checking
     * it.
     */
    private void sendRegistrationToServer(String token) {
        // Nothing is done with the token yet.
    }
}
