/*
 * Sends CONFIRM_NOTIFICATIONS with the given notification ids to the market billing service. On
 * RESULT_OK it returns the response's REQUEST_ID, so runIfConnected files it in mSentRequests for
 * the later RESPONSE_CODE intent. Otherwise it reports the code and returns -1.
 */
package com.drabetia.english.billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.drabetia.english.SharedClass;

public class ConfirmNotifications extends BillingRequest {
    /**
     * The ids array is sent as given under NOTIFY_IDS.
     */
    final String[] mNotifyIds;

    public ConfirmNotifications(int startId, String[] notifyIds, BillingService biller) {
        super(startId, biller);
        mNotifyIds = notifyIds;
    }

    @Override
    protected long run() throws RemoteException {
    	long requestId = -1L;
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", mNotifyIds);
        Bundle response = BillingService.mService.sendBillingRequest(request);
        SharedClass.ResponseCode responseCode = SharedClass.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
        if (responseCode == SharedClass.ResponseCode.RESULT_OK) {
        	// A missing REQUEST_ID yields -1, which is then not recorded as a sent request.
        	requestId = response.getLong("REQUEST_ID", -1);
        } else {
        	// A non-OK code is only logged through responseCodeReceived, and -1 is returned.
        	responseCodeReceived(SharedClass.ResponseCode.valueOf(response.getInt("RESPONSE_CODE")));
        }
        return requestId;
    }
}
