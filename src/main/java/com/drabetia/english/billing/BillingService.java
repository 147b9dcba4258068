package com.drabetia.english.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.drabetia.english.R;
import com.drabetia.english.SharedClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The Market billing binder, the pending queue and the sent-request map are static, so they are
 * shared by every instance and by every request.
 */
public class BillingService extends Service implements ServiceConnection {
	
	public String package_name = SharedClass.package_name;
	
	/**
	 * Attaches a base context so the instance can bind services when it is created directly
	 * instead of by the system. It also replaces the package name used in the action strings and
	 * request bundles.
	 */
	public void setContext(Context context) {
        /** This initializes the service, so that we can call methods. */
        this.attachBaseContext(context);
        this.package_name = context.getPackageName();
        
        Log.i("Debug", "Billing Service " + package_name);
    }
	
    public boolean bindToMarketBillingService() {
        try {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            // A service intent must name its package since Android 5.0.
            intent.setPackage("com.android.vending");
            boolean bindResult = this.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                return true;
            } else {
                return false;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static IMarketBillingService mService;
    /*
     * Requests waiting until the service is connected.
     */
    public static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    /*
     * These are the requests that have been sent to Market and are
     * awaiting a response.
     */
    public static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
    
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        runPendingRequests();
        Log.i("Debug", "Billing Service Connected");
    }

    /**
     * Runs any pending requests that are contingent on being connected to
     * the MarketBillingService.
     *
     * If an error occurs while a request is running, we stop, keep the
     * remaining requests and try to bind to the service again.
     */
    private void runPendingRequests() {
        // Stays -1 when no request was handled, and then stopSelf is not called.
        int maxStartId = -1;
        for (;;) {
            BillingRequest request = mPendingRequests.peek();
            if (request != null) {
                // The head is removed only after it succeeds, so a failed request stays first and
                // is retried after rebinding.
                if (request.runIfConnected()) {
                    // Remove the request
                	mPendingRequests.remove();
                    if (maxStartId < request.getStartId()) {
                        // Take note of the largest startId, We'll use this to stop ourselves
                        maxStartId = request.getStartId();
                    }
                } else {
                    // The request encountered an error.  Try to connect again.
                    break;
                }
            } else {
                if (maxStartId >= 0) {
                    // Stop the service with the startId of the latest handled request
                    Log.i("Debug", "stopping service, startId: " + maxStartId);
                    // stopSelf(int) stops only if maxStartId is the most recent start, so later
                    // commands keep the service alive.
                    stopSelf(maxStartId);
                }
                return;
            }
        }
        
        bindToMarketBillingService();
    }

    @Override
	public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * Unbinds from the MarketBillingService. Call this when the application terminates
     * to avoid leaking a ServiceConnection.
     */
    public void unbind() {
        try {
            this.unbindService(this);
        } catch (IllegalArgumentException e) {
            // This might happen if the service was disconnected
        }
    }

    /**
     * Checks if in-app billing is supported.
     * @return true if the request was run or queued; false otherwise
     */
    public boolean checkBillingSupported() {
        // The startId argument has no effect here; the constructor always passes -1.
        return new CheckBillingSupported(-1, this).runRequest();
    }

    /**
     * Restores transactions.
     */

    public boolean restoreTransactions() {
        return new RestoreTransactions(this).runRequest();
    }

    /**
     * Requests a purchase for the given product.
     * @param productId the id (sku) of the product to purchase
     * @return true if the request was sent successfully; false otherwise
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload, this).runRequest();
    }

    /**
     * Confirms receipt of a purchase state change.
     * @param notifyIds an array of notification IDs
     * @return true if the request was sent successfully; false otherwise
     */
    private boolean confirmNotifications(int startId, String[] notifyIds) {
    	return new ConfirmNotifications(startId, notifyIds, this).runRequest();
    }

    /**
     * Gets purchase state information for the given list of notification IDs.
     * @param startId an identifier used by the invoking application to
     *     determine when all notifications have been handled
     * @param notifyIds an array of notification IDs, each of which is a String.
     * @return true if the request was sent successfully; false otherwise
     */
    private boolean getPurchaseInformation(int startId, String[] notifyIds) {
        return new GetPurchaseInformation(startId, notifyIds, this).runRequest();
    }

    /**
     * Called when this service is started.
     *
     * @param intent the intent with the command specifying the action
     * @param startId an identifier for the invocation instance of this request
     */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	try {
    	// A null intent can arrive when the system restarts the service, and there is no command
    	// to perform.
    	if (intent == null) {
            stopSelfResult(startId);
            return Service.START_NOT_STICKY;
        }
        String action = intent.getAction();
        SharedClass.appendLog("biller onSTartCommand ");
        if (action == null) {
            return Service.START_NOT_STICKY;
        }
        SharedClass.appendLog("biller onSTartCommand " + package_name);
        SharedClass.appendLog("biller onSTartCommand " + action + " " + startId);
        // The confirm and purchase-info actions are prefixed with package_name, so setContext must
        // have run first or the default name must match the sent action.
        if (action.equals(package_name+ ".CONFIRM_NOTIFICATION")) {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId, notifyIds);
        } else if (action.equals(package_name+ ".GET_PURCHASE_INFORMATION")) {
            String notifyId = intent.getStringExtra("notification_id");
            SharedClass.appendLog("biller onSTartCommand GET_PURCHASE_INFORMATION " + notifyId);
            getPurchaseInformation(startId, new String[] { notifyId });    
        } else if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            // Null means the signature check failed; nothing is unlocked or confirmed, so Market
            // will deliver the notification again.
            ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
            if (purchases == null) {
                return Service.START_STICKY_COMPATIBILITY;
            }
            ArrayList<String> notifyList = new ArrayList<String>();
            String result_msg = "";
            // Notification ids are collected for every purchase, including other products, so that
            // all of them are acknowledged.
            for (Security.VerifiedPurchase vp : purchases) {
            	if (vp.notificationId != null) {
            		notifyList.add(vp.notificationId);
            	}
            	if (vp.productId.equals(SharedClass.pro_id)) {	
            		switch (vp.purchaseState)
                	{
                	case PURCHASED:
                		SharedClass.setItemUnlock(true);
            			if (SharedClass.currentActivity != null) {
            				result_msg += SharedClass.currentActivity.getResources().getString(R.string.purchase_result_success);
                		} else {
                			result_msg += "Purchase of Pro Version is successful! Thank you!";
                		}
                		SharedClass.pro = true;
                		break;
                	case CANCELED:
                		SharedClass.setPending(false);
                		if (SharedClass.currentActivity != null) {
                			result_msg += SharedClass.currentActivity.getResources().getString(R.string.purchase_result_cancel);
                		} else {
                			result_msg += "Purchase cancelled!";
                		}
                		
                		break;
                	case REFUNDED:
                		SharedClass.setItemUnlock(false);
            			if (SharedClass.currentActivity != null) {
            				result_msg += SharedClass.currentActivity.getResources().getString(R.string.purchase_result_cancel);
                		} else {
                			result_msg += "Purchase of Pro Version is refunded!";
                		}
                		SharedClass.pro = false;
                		break;
                    default:
                    	break;           
                	}
            	} else {
            		SharedClass.setPending(false);
            		
            		// The restore-failure text is only used when no earlier purchase produced a
            		// message. For example, if the pro item is PURCHASED first, the success text
            		// is kept.
            		if (result_msg.equals("") && SharedClass.currentActivity != null) {
            			result_msg += SharedClass.currentActivity.getResources().getString(R.string.purchase_result_fail_restore);
            		}
            		
            			
            		SharedClass.pro = false;
            	}
            }
            if (!result_msg.equals("")) {
            	Message msg = new Message();
            	try {
            		Message msg_result = new Message();
        	    	Bundle data_result = new Bundle();
        	    	data_result.putString("message", result_msg);
        	    	// "paid" is chosen from SharedClass.pro after the loop, so a later non-pro
        	    	// entry that clears pro also changes the action.
        	    	if (SharedClass.pro) {
        	    		data_result.putString("action", "paid");
        	    	} else {
        	    		data_result.putString("action", "");
        	    	}
        	    	msg_result.setData(data_result);  
        	    	
        	    	if (SharedClass.purchaseresult_timeHandler != null) {
        	    		SharedClass.appendLog(result_msg);
        	    		SharedClass.purchaseresult_timeHandler.sendMessage(msg_result);
        	    	}
            	} catch (Exception e) {
            		
            	}
            }
            
            if (!notifyList.isEmpty()) {
            	String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
            	confirmNotifications(startId, notifyIds);
            }
        } else if (action.equals("com.android.vending.billing.RESPONSE_CODE")) {
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCodeIndex = intent.getIntExtra("response_code",
                    SharedClass.ResponseCode.RESULT_ERROR.ordinal());
            SharedClass.ResponseCode responseCode = SharedClass.ResponseCode.valueOf(responseCodeIndex);
            // Entries are removed even when no request matches, so each id is handled at most
            // once.
            BillingRequest request = mSentRequests.get(requestId);
            if (request != null) {
                request.responseCodeReceived(responseCode);
            }
            mSentRequests.remove(requestId);
        }
    	} catch (Exception e) {
    		
    	}
		// Every path that falls through, including swallowed exceptions, asks to be restarted with
		// the compatibility behaviour.
		return Service.START_STICKY_COMPATIBILITY;
    }
    
}
