/*
 * Builds a GET_PURCHASE_INFORMATION request with a fresh nonce and the notification ids, sends it
 * through BillingService.mService and returns the REQUEST_ID it reports, or -1 if there is none.
 */
package com.drabetia.english.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks Market for the purchase states behind notification ids; the answer arrives as a
 * PURCHASE_STATE_CHANGED broadcast.
 */
public class GetPurchaseInformation extends BillingRequest {
    final String[] mNotifyIds;

    public GetPurchaseInformation(int startId, String[] notifyIds, BillingService biller) {
        super(startId, biller);
        mNotifyIds = notifyIds;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        // Security.verifyPurchase accepts the signed reply only if it carries this same nonce.
        request.putLong("NONCE", Security.generateNonce());
        request.putStringArray("NOTIFY_IDS", mNotifyIds);
        Bundle response = BillingService.mService.sendBillingRequest(request);
        logResponseCode("getPurchaseInformation", response);
        return response.getLong("REQUEST_ID", -1);
    }
}
