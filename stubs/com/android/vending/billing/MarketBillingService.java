// Stand-in for the Market's billing service (the billing host is not rebuilt here). The Robolectric
// host binds it for "com.android.vending.billing.MarketBillingService.BIND". It answers as an
// unpaid Market does: billing is supported, nothing is owned, and every purchase request ends as
// cancelled by the user. Only reportPurchase, called by a test itself, reports a purchase, and that
// report carries no signature.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int PURCHASED = 0;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long nextRequestId = 1;
    private String reportedProduct;

    public MarketBillingService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            return response;
        }
        long requestId = nextRequestId++;
        response.putLong("REQUEST_ID", requestId);
        if ("REQUEST_PURCHASE".equals(method)) {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(context.getPackageName());
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
            respond(requestId, RESULT_USER_CANCELED);
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            sendPurchaseState(request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
            respond(requestId, RESULT_OK);
        } else {
            respond(requestId, RESULT_OK);
        }
        return response;
    }

    /** A test's own call: the Market tells the app that the item was bought. */
    public void reportPurchase(String productId) {
        reportedProduct = productId;
        broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "notify-" + productId));
    }

    private void sendPurchaseState(long nonce, String[] notifyIds) {
        if (reportedProduct == null || notifyIds == null) return;
        try {
            JSONObject order = new JSONObject().put("notificationId", notifyIds[0]).put("orderId", "order-1")
                    .put("productId", reportedProduct).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", PURCHASED);
            String signedData = new JSONObject().put("nonce", nonce).put("orders", new JSONArray().put(order)).toString();
            broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                    .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void respond(long requestId, int code) {
        broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", code));
    }

    private void broadcast(Intent intent) {
        handler.post(() -> context.sendBroadcast(intent.setPackage(context.getPackageName())));
    }
}
