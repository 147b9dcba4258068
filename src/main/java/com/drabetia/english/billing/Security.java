/*
 * Verifies purchase reports. generateNonce hands out random nonces and remembers them.
 * verifyPurchase checks the RSA signature against SharedClass.public_key, consumes the report's
 * nonce and turns each order into a VerifiedPurchase. The nonce set is shared static state, so a
 * report's nonce must have come from generateNonce in this process, and each nonce is accepted
 * once. A null result rejects the whole report; an empty list means it was accepted but kept no
 * orders.
 */
package com.drabetia.english.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.drabetia.english.SharedClass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the purchase states that Market signs with the app's key (SharedClass.public_key). A
 * purchase counts only with a signature that verifies; a signature that does not verify, or a nonce
 * that this app did not send, rejects the whole report.
 */
public class Security {
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Holds nonces that were sent and not yet answered; verifyPurchase removes each one as its
     * report arrives, so a repeated report is refused.
     */
    private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

    public static class VerifiedPurchase {
        public SharedClass.PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;
    }

    public static long generateNonce() {
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }

    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        if (signedData == null) {
            return null;
        }
        boolean verified = false;
        // With an empty signature the check is skipped rather than failed: verified stays false,
        // and the loop below then drops PURCHASED orders while keeping the other states.
        if (!TextUtils.isEmpty(signature)) {
            verified = verify(SharedClass.public_key, signedData, signature);
            if (!verified) {
                Log.i("Debug", "signature does not match data");
                return null;
            }
        }
        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        try {
            JSONObject jObject = new JSONObject(signedData);
            // optLong gives 0 when the field is missing, and such a report is refused unless 0 was
            // itself issued.
            long nonce = jObject.optLong("nonce");
            if (!sKnownNonces.remove(nonce)) {
                Log.i("Debug", "Nonce not found: " + nonce);
                return null;
            }
            JSONArray orders = jObject.optJSONArray("orders");
            int numOrders = orders == null ? 0 : orders.length();
            for (int i = 0; i < numOrders; i++) {
                JSONObject order = orders.getJSONObject(i);
                // A missing purchaseState, productId or purchaseTime makes the getter throw, and
                // the catch below then rejects the whole report rather than a single order.
                SharedClass.PurchaseState state = SharedClass.PurchaseState.valueOf(order.getInt("purchaseState"));
                // An unsigned purchase is not believed; cancels and refunds are taken as they come.
                if (state == SharedClass.PurchaseState.PURCHASED && !verified) {
                    continue;
                }
                VerifiedPurchase vp = new VerifiedPurchase();
                vp.purchaseState = state;
                vp.productId = order.getString("productId");
                vp.notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
                vp.orderId = order.optString("orderId", "");
                vp.purchaseTime = order.getLong("purchaseTime");
                vp.developerPayload = order.optString("developerPayload", null);
                purchases.add(vp);
            }
        } catch (Exception e) {
            return null;
        }
        return purchases;
    }

    /** False when there is no key to check against. */
    private static boolean verify(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey)) {
            return false;
        }
        try {
            // The key is Base64 of an X.509-encoded RSA public key; a malformed key or signature
            // lands in the catch and gives false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
