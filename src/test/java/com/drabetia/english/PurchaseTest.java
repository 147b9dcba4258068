/*
 * Follows an in-app upgrade from a locked scenario card through the InAppDialog2 screen into the
 * billing layer and back. setUp opens the cards through CardsTest.open, so opened_term holds the
 * locked card. upgradeScreen taps that card and builds the upgrade activity from the intent the
 * tap requested, and choose hands that screen's result back to Phrasebook as Android would. Store
 * reports come in either through Host.market or as PURCHASE_STATE_CHANGED broadcasts, and
 * Host.runStartedServices then runs the services the app started. Security is tested directly on
 * JSON built by signedData.
 */
package com.drabetia.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drabetia.english.billing.BillingService;
import com.drabetia.english.billing.RequestPurchase;
import com.drabetia.english.billing.Security;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Both fields are rebuilt in setUp for every test; cards.opened_term is the card that the
     * tests tap and check.
     */
    private Phrasebook activity;
    private LearnerFragment cards;

    @Before
    public void setUp() {
        Host.setUp();
        activity = Robolectric.buildActivity(Phrasebook.class).setup().get();
        cards = CardsTest.open(activity, 4);
    }

    /** Taps the locked card and starts the upgrade screen it asks for. */
    private InAppDialog2 upgradeScreen() {
        cards.opened_term.getView().findViewById(R.id.card_holder).performClick();
        // The tap must request an activity for result; if it did not, the request is null and the
        // next line fails with NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(InAppDialog2.class, request.intent).setup().get();
    }

    private static String text(Activity a, int button, int view) {
        // Searches inside the button's own subtree, because several buttons reuse the same child
        // ids such as price and details.
        return ((TextView) a.findViewById(button).findViewById(view)).getText().toString();
    }

    /** Taps the screen's button and hands its result to the start, as Android would. */
    private void choose(InAppDialog2 screen, int button) {
        screen.findViewById(button).performClick();
        // The button must finish the screen, so its result code and intent are final before they
        // are forwarded.
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(new Intent(activity, InAppDialog2.class), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        CardsTest.idle(100);
    }

    private boolean locked() {
        // The card counts as locked while its pro_flag view is visible.
        return cards.opened_term.getView().findViewById(R.id.pro_flag).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aLockedCardOpensBothUpgradeLayoutsWithoutKnownPrices() {
        InAppDialog2 screen = upgradeScreen();
        // From the card, the trial is free and the full upgrade shows "Check price" because no
        // price is known, while the single-item button is gone.
        assertEquals("TRIAL", text(screen, R.id.btn_watch_ad, R.id.details));
        assertEquals("Free", text(screen, R.id.btn_watch_ad, R.id.price));
        assertEquals("Check price", text(screen, R.id.btn_upgrade_all, R.id.price));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_upgrade_all).findViewById(R.id.price).getVisibility());
        assertEquals("ENGLISH", text(screen, R.id.btn_upgrade_all, R.id.details));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_upgrade_single).getVisibility());
        assertEquals("No ads", text(screen, R.id.btn_feature2, R.id.icon_desc));
        assertEquals("Upgrade to Premium", screen.getTitle().toString());

        // openInAppDialog is the second way in; its screen labels the full upgrade
        // "UPGRADE\nENGLISH" in an AutoResizeTextView, unlike the card's plain "ENGLISH".
        assertTrue(SharedClass.openInAppDialog(activity));
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        InAppDialog2 screen2 = Robolectric.buildActivity(InAppDialog2.class, intent).setup().get();
        assertEquals("UPGRADE\nENGLISH", text(screen2, R.id.btn_upgrade_all, R.id.details));
        assertTrue(screen2.findViewById(R.id.btn_upgrade_all).findViewById(R.id.details) instanceof AutoResizeTextView);
    }

    @Test
    public void watchingAnAdOpensTheScenarioCards() {
        assertTrue(locked());
        choose(upgradeScreen(), R.id.btn_watch_ad);
        // Once the ad result is handled, a second tap is expected to open the card's details area
        // and hide pro_flag instead of asking for an upgrade.
        cards.opened_term.getView().findViewById(R.id.card_holder).performClick();
        CardsTest.idle(2000);
        assertFalse(locked());
        assertEquals(View.VISIBLE, cards.opened_term.getView().findViewById(R.id.details_area).getVisibility());
    }

    @Test
    public void upgradeReachesTheMarketAndEndsCancelled() throws Exception {
        choose(upgradeScreen(), R.id.btn_upgrade_all);
        // The upgrade button sets pending; running the started services carries out the billing
        // exchange, which ends in the cancel toast, clears pending and leaves the item locked.
        assertTrue(SharedClass.pending);
        Host.runStartedServices();
        assertEquals("Purchase is canceled!", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedClass.pending);
        assertFalse(SharedClass.isItemUnlock());
        assertTrue(locked());
    }

    @Test
    public void goingBackFromTheUpgradeScreenChangesNothing() {
        InAppDialog2 screen = upgradeScreen();
        // Back gives the screen's default result, and forwarding it must neither start a purchase
        // nor unlock the card.
        screen.onBackPressed();
        shadowOf(activity).receiveResult(new Intent(activity, InAppDialog2.class), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        assertFalse(SharedClass.pending);
        assertTrue(locked());
    }

    @Test
    public void aPurchaseReportThatDoesNotVerifyUnlocksNothing() throws Exception {
        // A report for pro_id that does not verify must unlock nothing and show no toast at all.
        Host.market.reportPurchase(SharedClass.pro_id);
        Host.runStartedServices();
        assertFalse(SharedClass.isItemUnlock());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(locked());
    }

    @Test
    public void aCancelReportLeavesTheCardsLocked() throws Exception {
        // A fresh nonce with state 1 and an empty signature: the cancel message is shown while the
        // item stays locked.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(activity.getPackageName())
                .putExtra("inapp_signed_data", signedData(Security.generateNonce(), 1)).putExtra("inapp_signature", ""));
        Host.runStartedServices();
        CardsTest.idle(100);
        assertEquals("Purchase cancelled!", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedClass.isItemUnlock());
        assertTrue(locked());
    }

    @Test
    public void responseCodesBecomeMessagesAndClearThePendingPurchase() {
        // The index is the response code: 0 is success and shows no toast, 1 to 4 each have their
        // own message, and 5 to 7 share "Purchase failed!".
        String[] messages = {null, "Purchase is canceled!", "Service is not available!", "Please update your Play Store app!",
                "Requested item is not found!", "Purchase failed!", "Purchase failed!", "Purchase failed!"};
        BillingService service = new BillingService();
        for (int code = 0; code < messages.length; code++) {
            ShadowToast.reset();
            SharedClass.setPending(true);
            // The anonymous subclass only forwards a raw code, converted with
            // ResponseCode.valueOf, to responseCodeReceived.
            new RequestPurchase(SharedClass.pro_id, service) {
                void receive(int code) {
                    responseCodeReceived(SharedClass.ResponseCode.valueOf(code));
                }
            }.receive(code);
            // The main looper is idled so work the handler posted runs before the toast is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("code " + code, messages[code], ShadowToast.getTextOfLatestToast());
            // pending stays set only for code 0; every failure code clears it.
            assertEquals(code == 0, SharedClass.pending);
        }
    }

    @Test
    public void securityRefusesUnsignedPurchasesBadSignaturesAndUnknownNonces() throws Exception {
        // Null data gives null.
        assertNull(Security.verifyPurchase(null, ""));
        String refund = signedData(Security.generateNonce(), 2);
        // A known nonce with an empty signature passes, and state 2 reads back as REFUNDED; the
        // same data a second time gives null, so each nonce is accepted once.
        assertEquals(SharedClass.PurchaseState.REFUNDED, Security.verifyPurchase(refund, "").get(0).purchaseState);
        assertNull(Security.verifyPurchase(refund, ""));
        // State 0 with an empty signature yields an empty list, a signature that does not verify
        // gives null, and text that is not JSON gives null.
        assertTrue(Security.verifyPurchase(signedData(Security.generateNonce(), 0), "").isEmpty());
        assertNull(Security.verifyPurchase(signedData(Security.generateNonce(), 0), "c2lnbmF0dXJl"));
        assertNull(Security.verifyPurchase("not json", ""));
    }

    /**
     * Builds signed-data JSON: the nonce plus one order for pro_id with the given purchaseState,
     * for example 2 for the refund case.
     */
    private static String signedData(long nonce, int state) throws Exception {
        JSONObject order = new JSONObject().put("notificationId", "n1").put("productId", SharedClass.pro_id)
                .put("purchaseTime", 1L).put("purchaseState", state);
        return new JSONObject().put("nonce", nonce).put("orders", new JSONArray().put(order)).toString();
    }
}
