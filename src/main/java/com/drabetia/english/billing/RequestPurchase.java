/*
 * Sends one purchase request for a single item to the billing service. When the service returns a
 * purchase intent with an OK code, it launches that intent from the activity held in
 * SharedClass.currentActivity. run builds the request bundle and reads the PendingIntent and
 * response code. It then either starts the purchase screen and returns the service's request id,
 * or sends the failure through responseCodeReceived and returns -1. responseCodeReceived maps each
 * non-OK code to a user message, clears the pending flag when the item matches SharedClass.pro_id,
 * and posts the message to the shared result handler if one is set.
 */
package com.drabetia.english.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.drabetia.english.R;
import com.drabetia.english.SharedClass;

import java.lang.reflect.Method;

/**
 * A request to the billing service to purchase an item.
 */
public class RequestPurchase extends BillingRequest {
    public final String mProductId;
    
    // Optional developer payload sent along with the purchase request.
    public final String mDeveloperPayload;

    /**
     * Constructor for requests without a developer payload; run then leaves the DEVELOPER_PAYLOAD
     * key out of the bundle.
     */
    public RequestPurchase(String itemId, BillingService biller) {
        this(itemId, null /* no developer payload */, biller);
    }
    
    public RequestPurchase(String itemId, String developerPayload, BillingService biller) {
        super(-1,biller);
        mProductId = itemId;
        mDeveloperPayload = developerPayload;
        Log.i("Debug", this.getClass().getSimpleName()+" "+mProductId);
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", mProductId);
        // Note that the developer payload is optional.
        if (mDeveloperPayload != null) {
            request.putString("DEVELOPER_PAYLOAD",
                    mDeveloperPayload);
        }
        
        // The request goes through the static BillingService.mService; the reply bundle is read
        // for PURCHASE_INTENT, RESPONSE_CODE and REQUEST_ID.
        Bundle response = BillingService.mService.sendBillingRequest(request);
        PendingIntent pendingIntent
                = response.getParcelable("PURCHASE_INTENT");
        
        long requestId = -1L;
        // A missing PendingIntent is reported as RESULT_ERROR whatever RESPONSE_CODE says, and
        // requestId stays -1.
        if (pendingIntent == null) {
            Log.i("Debug","Error with requestPurchase");
            responseCodeReceived(SharedClass.ResponseCode.RESULT_ERROR);
        } else {
            // Any code other than RESULT_OK is passed on unchanged, so the user sees the message
            // that matches it.
            if(SharedClass.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"))!=SharedClass.ResponseCode.RESULT_OK){
            	responseCodeReceived(SharedClass.ResponseCode.valueOf(response.getInt("RESPONSE_CODE")));
            } else {
	            // The purchase intent can only be started from an activity, so without one the
	            // request is reported as RESULT_ERROR.
	            if(SharedClass.currentActivity==null) {
	            	responseCodeReceived(SharedClass.ResponseCode.RESULT_ERROR);
	            } else {

					    // Start the purchase intent from the current activity through
					    // startIntentSender, looked up by reflection; fall back to
					    // PendingIntent.send when the method is not available.
						Intent intent = new Intent();
					    Object[] mStartIntentSenderArgs = new Object[5];
					    // getMethod needs the exact parameter types, so the three flag arguments
					    // use int.class for the primitive ints rather than Integer.class.
					    Class[] START_INTENT_SENDER_SIG = new Class[] { IntentSender.class, Intent.class,
					            int.class, int.class, int.class };
					    Method mStartIntentSender;
					    try {
					        /**
					          public void startIntentSender (IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
					        */
					        mStartIntentSender = SharedClass.currentActivity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
					        mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
						    mStartIntentSenderArgs[1] = intent;
						    // With flagsMask, flagsValues and extraFlags all 0, no flags are
						    // changed or added when the intent is started.
						    mStartIntentSenderArgs[2] = 0;
						    mStartIntentSenderArgs[3] = 0;
						    mStartIntentSenderArgs[4] = 0;
					    } catch (SecurityException e) {
					    mStartIntentSender = null;
					    } catch (NoSuchMethodException e) {
					    mStartIntentSender = null;	
					    }
					
					 	// If the lookup failed, PendingIntent.send starts the same intent from the
					 	// activity with request code 0 and the empty fill-in intent.
					 	if (mStartIntentSender != null) {
							try {

							    mStartIntentSender.invoke(SharedClass.currentActivity, mStartIntentSenderArgs);
							} catch (Exception e) {
							e.printStackTrace();
							}
						} else {
							try {
								pendingIntent.send(SharedClass.currentActivity,0,intent);
							} catch (PendingIntent.CanceledException e) {
								e.printStackTrace();
							}
						}
		            
		            // The request id is read only once the intent has been started, and defaults
		            // to -1 if the service gave none.
		            requestId = response.getLong("REQUEST_ID", -1L);
		        }
            }
        }
        return requestId;
    }

	@Override
	protected void responseCodeReceived(SharedClass.ResponseCode responseCode) {
		String result = "";
		// For RESULT_OK, result stays empty. Every other code takes a string resource when an
		// activity exists, or a fixed English text when it does not.
		switch (responseCode) {
        	case RESULT_OK:
        		break;
        	case RESULT_USER_CANCELED:
        		result = (SharedClass.currentActivity!=null)?SharedClass.currentActivity.getResources().getString(R.string.purchase_cancel):"Purchase is canceled!";
        		break;
        	case RESULT_SERVICE_UNAVAILABLE:
        		result = (SharedClass.currentActivity!=null)?SharedClass.currentActivity.getResources().getString(R.string.purchase_service_unavailable):"Service is not available!";
        		break;
        	case RESULT_BILLING_UNAVAILABLE:
        		result = (SharedClass.currentActivity!=null)?SharedClass.currentActivity.getResources().getString(R.string.purchase_billing_unavailable):"Please update your Android Play application!";
        		break;
        	case RESULT_ITEM_UNAVAILABLE:
        		result = (SharedClass.currentActivity!=null)?SharedClass.currentActivity.getResources().getString(R.string.purchase_item_notfound):"Requested item is not found!";
        		break;
        	default:
        		result = (SharedClass.currentActivity!=null)?SharedClass.currentActivity.getResources().getString(R.string.purchase_fail):"Purchase is failed!";
        		break;
		}
		
			// Only failures produce a user message; a RESULT_OK code ends here with nothing sent.
			if (responseCode != SharedClass.ResponseCode.RESULT_OK) {
				try {
					// The pending state is cleared only when this request is for the item in
					// SharedClass.pro_id.
					if(SharedClass.pro_id.equals(mProductId))
						SharedClass.setPending(false);
					Message msg_result = new Message();
					Bundle data_result = new Bundle();
					data_result.putString("message", result);
					data_result.putString("action", "");
					msg_result.setData(data_result);
					// If no result handler is registered, the message is built but dropped.
					if(SharedClass.purchaseresult_timeHandler!=null)
						SharedClass.purchaseresult_timeHandler.sendMessage(msg_result);
				} catch (Exception e) {
					
				}
			}
		
	}

}
