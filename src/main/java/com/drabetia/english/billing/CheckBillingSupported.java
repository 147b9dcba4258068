/*
 * Asks the market billing service whether in-app billing is supported and stores the answer in
 * SharedClass.support_billing, which is true only when the response code equals RESULT_OK's
 * ordinal.
 */
package com.drabetia.english.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.drabetia.english.SharedClass;

public class CheckBillingSupported extends BillingRequest {

    public CheckBillingSupported(int startId, BillingService biller) {
        // -1 as the startId, so the service is not stopped after this request
        super(-1, biller);        
    }

    @Override
    protected long run() throws RemoteException {
        // A NullPointerException, such as from a null service or response, leaves support_billing
        // unchanged.
        try {
            Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
            Bundle response = BillingService.mService.sendBillingRequest(request);
            int responseCode = response.getInt("RESPONSE_CODE");
            Log.i("Debug", "CheckBillingSupported response code: " +
                    SharedClass.ResponseCode.valueOf(responseCode));
        	SharedClass.support_billing = (responseCode == SharedClass.ResponseCode.RESULT_OK.ordinal());
        	
        } catch (NullPointerException e) {
        	
        }
        
        // Returning -1 keeps runIfConnected from filing this request in mSentRequests.
        return -1L;
    }
}
