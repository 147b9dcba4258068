package com.drabetia.english;

import android.app.Activity;

import com.drabetia.english.billing.BillingService;

/**
 * The app's side of Market billing: the pro item's prices shown on the upgrade screen ("" and 0
 * until known) and the purchase, which goes through billing.BillingService.
 */
public class BillingController {
    private final BillingService service = new BillingService();
    private String price = "";
    private double price_num = 0;
    private String currency = "";
    private String price_promo = "";
    private double price_num_promo = 0;
    private String currency_promo = "";

    /**
     * Billing support is checked and earlier transactions are restored as soon as the controller
     * is built. The activity is the service's context.
     */
    public BillingController(Activity activity) {
        service.setContext(activity);
        service.checkBillingSupported();
        service.restoreTransactions();
    }

    public String getPrice() {
        return price;
    }

    public double getPriceNum() {
        return price_num;
    }

    public String getCurrecny() {
        return currency;
    }

    public String getPricePromo() {
        return price_promo;
    }

    public double getPriceNumPromo() {
        return price_num_promo;
    }

    public String getCurrecnyPromo() {
        return currency_promo;
    }

    public void startPurchase() {
        // The pending flag is set before the request is made; nothing in this class clears it.
        SharedClass.setPending(true);
        service.requestPurchase(SharedClass.pro_id, null);
    }
}
