package com.drabetia.english.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.drabetia.english.SharedClass;

/**
 * Base class for one Market billing call. It runs at once when the billing service is bound;
 * otherwise it is queued until the service connects.
 */
public abstract class BillingRequest {

    private final int mStartId;
    protected long mRequestId;
    protected BillingService biller;
    
    /**
     * The startId is passed back to stopSelf once the request is handled. A value of -1 never
     * stops the service.
     */
    public BillingRequest(int startId, BillingService biller) {
    	mStartId = startId;
    	this.biller = biller;
    }

    public int getStartId() {
        return mStartId;
    }

    /**
     * Runs the request. Depending on the state of the service, the request may
     * execute immediately or it may be enqueued.
     *
     * @return true if the request was executed or enqueued successfully; false
     *     if the request failed
     */
    public boolean runRequest() {
        if (runIfConnected()) {
            return true;
        }
        
        // The request is queued only when binding starts. If binding fails, false is returned and
        // the request is dropped.
        if (biller.bindToMarketBillingService()) {
			// request has been queued
            BillingService.mPendingRequests.add(this);
            return true;
        }
        
        return false;
    }

    /**
     * Tries to run the request if the MarketBillingService is connected.
     *
     * @return true if the request executed successfully; false if the service
     *     is not connected or there was an error when trying to use it
     */

    public boolean runIfConnected() {
        Log.i("Debug", getClass().getSimpleName());
        if (BillingService.mService != null) {
            try {
                mRequestId = run();
                Log.i("Debug", "request id: " + mRequestId);
                // A negative id means no asynchronous response is expected, so nothing is tracked
                // for RESPONSE_CODE.
                if (mRequestId >= 0) {
                    BillingService.mSentRequests.put(mRequestId, this);
                }
                // It reports true even when run returned -1, because true only means the call
                // reached the service.
                return true;
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        }
        return false;
    }

    protected void onRemoteException(RemoteException e) {
        Log.i("Debug", "remote billing service crashed");
        // Clearing the binder makes later requests queue and rebind instead of calling a dead
        // service.
        BillingService.mService = null;
    }

    /**
     * The derived class runs the request using IMarketBillingService.
     * @return the request ID associated with the request
     * @throws RemoteException
     */
    protected abstract long run() throws RemoteException;

    protected void responseCodeReceived(SharedClass.ResponseCode responseCode) {
        Log.i("Debug", getClass().getSimpleName() + " response " + responseCode.ordinal());
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", biller.package_name);
        return request;
    }

    protected void logResponseCode(String method, Bundle response) {
        // Throws if RESPONSE_CODE is out of range for the enum, depending on how valueOf maps it.
        SharedClass.ResponseCode responseCode = SharedClass.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
        String logMsg = method + " received " + responseCode.toString();
        Log.i("Debug", logMsg);
    }
}
