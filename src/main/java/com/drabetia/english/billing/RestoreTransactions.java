package com.drabetia.english.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks Market to send the purchase states of every item the user owns again, e.g. after a
 * reinstall. The answers arrive as PURCHASE_STATE_CHANGED broadcasts.
 */
public class RestoreTransactions extends BillingRequest {
    public RestoreTransactions(BillingService biller) {
        // -1 as the startId, so the service is not stopped after this request
        super(-1, biller);
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        // The nonce is kept by Security, and each PURCHASE_STATE_CHANGED answer must return it to
        // be accepted.
        request.putLong("NONCE", Security.generateNonce());
        Bundle response = BillingService.mService.sendBillingRequest(request);
        logResponseCode("restoreTransactions", response);
        // This is -1 when the response carries no REQUEST_ID.
        return response.getLong("REQUEST_ID", -1);
    }
}
