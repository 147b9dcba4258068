/*
 * Shows the premium upgrade screen. It fills purchase buttons from intent extras (prices, currency
 * codes, learning language, scenario) and hands the chosen option back to the caller as an
 * activity result. With "has_ads" true, the default, it lays out three options: watch an ad, a
 * single-language discount, and the full upgrade, each with formatted prices. With "has_ads" false
 * it shows one resizable upgrade button. Each button finishes with RESULT_OK, an "action" code and
 * any "scenario" extra. Back and the toolbar arrow finish with RESULT_OK and no action. Three
 * feature rows are filled in either layout.
 */
package com.drabetia.english;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class InAppDialog2 extends DialogActivityClass {

    NumberFormat format;
    int view_h = 0;

    /**
     * Chooses between the multi-option layout and the single-button layout. It is read from
     * "has_ads" before any view is set up.
     */
    boolean normal = true;

    /**
     * Full-upgrade and single-language prices as numbers. Each stays 0 when its matching string
     * extra is absent or empty. A 0 keeps the placeholder price text and suppresses the savings
     * line.
     */
    double price =0;
    double price2 =0;
    String currency = "";
    String price_str = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies the device locale into the shared fields only when restoring from saved state and
        // only while get_default_lang is still false. onConfigurationChanged refreshes the same
        // fields.
        if (!SharedClass.get_default_lang && savedInstanceState != null) {
            SharedClass.default_lang = Locale.getDefault().toString();
            SharedClass.default_country = Locale.getDefault().getCountry();

            SharedClass.get_default_lang = true;
        }
        super.onCreate(savedInstanceState);

        // Must be read before setContentView, because it decides which layout is inflated and so
        // which ids the later findViewById calls can find.
        normal = getIntent().getBooleanExtra("has_ads", true);

        if (normal) {
            setContentView(R.layout.iap_dialog);
        }
        else {
            // On large screens the compact layout locks the current orientation.
            if (isLarge) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            setContentView(R.layout.iap_dialog2);
        }

        setActionBar();
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);

        // Swaps the up arrow for a close icon tinted white. Wrapping first lets DrawableCompat
        // apply the tint.
        Drawable upArrow = DrawableCompat.wrap((getResources().getDrawable(R.drawable.clear_new)));
        DrawableCompat.setTint(upArrow, getResources().getColor(android.R.color.white));
        actionbar.setHomeAsUpIndicator(upArrow);

        // Edge-to-edge handling is given the content area's parent, which the cast requires to be
        // a CoordinatorLayout in both layouts.
        final CoordinatorLayout root = (CoordinatorLayout) findViewById(R.id.content_area).getParent();
        applyEdgeToEdge(root, findViewById(R.id.content_area));

        setTitle(getString(R.string.upgrade_to_premium));

        // Crops the app icon bitmap into a circle before showing it.
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icon_parrot));
        roundedDrawable.setCircular(true);
        ((ImageView) findViewById(R.id.icon)).setImageDrawable(roundedDrawable);

        // An absent or empty "currency" extra keeps the default locale's currency. A non-empty
        // value must be a valid ISO 4217 code, or Currency.getInstance throws.
        String currency = "";

        if (getIntent().getStringExtra("currency") != null)
        {
            currency = getIntent().getStringExtra("currency");
        }

        // Formatter for the default locale that renders every price on this screen, the discount
        // button included.
        final NumberFormat format = NumberFormat.getCurrencyInstance();

        if (currency.length()>0) {
            format.setCurrency(Currency.getInstance(currency));
        }

        // Multi-option layout: fills the ad, discount and full-upgrade buttons in turn.
        if (normal) {

            View btn_ads = findViewById(R.id.btn_watch_ad);
            TextView tag3a = (TextView) btn_ads.findViewById(R.id.bottom_text);
            tag3a.setText(R.string.ads_unlock);
            tag3a.setVisibility(View.VISIBLE);
            // Captions are set from a resource and then upper-cased from the view's own text. The
            // same two-step pattern recurs for the captions below.
            tag3a.setText(tag3a.getText().toString().toUpperCase());

            TextView tag2a = (TextView) btn_ads.findViewById(R.id.desc);
            tag2a.setText(R.string.one_time);
            tag2a.setVisibility(View.VISIBLE);
            TextView tag1a = (TextView) btn_ads.findViewById(R.id.details);
            tag1a.setText(R.string.trial);
            tag1a.setVisibility(View.VISIBLE);
            tag1a.setText(tag1a.getText().toString().toUpperCase());
            TextView tag4a = (TextView) btn_ads.findViewById(R.id.price);
            tag4a.setText(R.string.free);
            tag4a.setVisibility(View.VISIBLE);

            // Watching an ad returns action 1. Any "scenario" extra is logged and copied into the
            // result.
            btn_ads.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent inte = new Intent();
                            Bundle bundle = new Bundle();

                            bundle.putInt("action", 1);

                            if (getIntent().getStringExtra("scenario") != null) {
                                SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
                                bundle.putString("scenario", getIntent().getStringExtra("scenario"));
                            }

                            inte.putExtras(bundle);

                            setResult(RESULT_OK, inte);
                            finish();
                        }
                    });

            //DISCOUNT
            View btn_discount = findViewById(R.id.btn_upgrade_single);
            // The promo currency starts as the main currency and is replaced by a "currency_promo"
            // extra when present.
            String currency_promo = currency;
            if (getIntent().getStringExtra("currency_promo") != null)
                currency_promo = getIntent().getStringExtra("currency_promo");

            final NumberFormat format_promo0 = NumberFormat.getCurrencyInstance();

            if (currency_promo.length()>0) {
                format_promo0.setCurrency(Currency.getInstance(currency_promo));
            }

            // The discount button is shown only when a "lang" extra is given; otherwise it is
            // hidden. Its price shows the check_price placeholder until a non-empty "price2"
            // string arrives. Then the number from "price_num2" is shown.
            if (getIntent().getStringExtra("lang") != null){
                TextView price_promo = ((TextView) btn_discount.findViewById(R.id.price));
                price_promo.setText(R.string.check_price);
                if (getIntent().getStringExtra("price2") != null && !getIntent().getStringExtra("price2").equals("")) {
                    // The assignment inside format() also stores price2 for the savings line. When
                    // this branch is skipped, price2 stays 0.
                    price_promo.setText(format.format(price2 = getIntent().getDoubleExtra("price_num2", 0)));
                }
                price_promo.setVisibility(View.VISIBLE);
                TextView desc = (TextView) btn_discount.findViewById(R.id.desc);
                // Strips the "%" placeholder from upgrade_price and leaves the rest of the text.
                desc.setText(getString(R.string.upgrade_price).replace("%", ""));
                desc.setVisibility(View.VISIBLE);
                TextView tag3 = (TextView) btn_discount.findViewById(R.id.bottom_text);
                tag3.setText(R.string.promo_text);
                tag3.setVisibility(View.VISIBLE);
                tag3.setText(tag3.getText().toString().toUpperCase());
                TextView tag1 = (TextView) btn_discount.findViewById(R.id.details);
                // Builds a resource name from the first two letters of "lang", lower-cased, and
                // looks it up as a string; for example "fr_FR" gives "fr_name". "lang" needs at
                // least two characters or substring throws.
                tag1.setText(getString(SharedClass.getResource(this, ((getIntent().getStringExtra("lang").substring(0, 2)).toLowerCase()) + "_name", "string")));
                tag1.setVisibility(View.VISIBLE);
                tag1.setText(tag1.getText().toString().toUpperCase());

                btn_discount.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent inte = new Intent();
                                Bundle bundle = new Bundle();
                                // Buying the single-language discount returns action 3.
                                int action = 3;

                                bundle.putInt("action", action);

                                if (getIntent().getStringExtra("scenario") != null) {
                                    SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
                                    bundle.putString("scenario", getIntent().getStringExtra("scenario"));
                                }

                                inte.putExtras(bundle);

                                setResult(RESULT_OK, inte);
                                finish();
                            }
                        });
            }
            else {
                btn_discount.setVisibility(View.GONE);
            }

            View btn_everything = findViewById(R.id.btn_upgrade_all);

            TextView tag4 = ((TextView) btn_everything.findViewById(R.id.price));
            tag4.setText(R.string.check_price);
            // The number from "price_num" is read only when the display string "price" is
            // non-empty. Otherwise price stays 0.
            if (getIntent().getStringExtra("price") != null && !getIntent().getStringExtra("price").equals("")) {
                price = getIntent().getDoubleExtra("price_num", 0);
            }

            // full price spread over every language product
            double price_per_lang = price / getResources().getStringArray(R.array.array_language_product).length;

            double price_promo = 0;

            // The promo number likewise needs a non-empty "price_promo" string before
            // "price_num_promo" is read.
            if (getIntent().getStringExtra("price_promo") != null && !getIntent().getStringExtra("price_promo").equals("")) {
                price_promo = getIntent().getDoubleExtra("price_num_promo", 0);
            }

            SharedClass.appendLog(price + " " + price_per_lang + " " + getResources().getStringArray(R.array.array_language_product).length);

            // Resets to the placeholder, which stays when neither branch below runs.
            tag4.setText(R.string.check_price);

            // A positive promo below the full price is shown alongside the full price struck
            // through: price 20 and promo 15 show 15, with 20 crossed out. Otherwise a positive
            // price is shown alone with the old price hidden. With price 0 both branches are
            // skipped.
            if (price > price_promo && price_promo>0) {
                tag4.setText(format.format(price_promo));
                TextView btn_everything_price = ((TextView) btn_everything.findViewById(R.id.price_old));
                btn_everything_price.setText(format.format(price));
                // OR-ing adds strike-through while keeping the view's existing paint flags.
                btn_everything_price.setPaintFlags(btn_everything_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                btn_everything_price.setVisibility(View.VISIBLE);
            }
            else if (price>0) {
                tag4.setText(format.format(price));
                tag4.setVisibility(View.VISIBLE);
                TextView btn_everything_price = ((TextView) btn_everything.findViewById(R.id.price_old));
                btn_everything_price.setVisibility(View.GONE);
            }



            TextView tag2 = (TextView) btn_everything.findViewById(R.id.desc);

            tag2.setText(getString(R.string.upgrade_price).replace("%", "").trim());
            tag2.setVisibility(View.VISIBLE);
            TextView tag31 = (TextView) btn_everything.findViewById(R.id.bottom_text);
            tag31.setText(R.string.promo_text);

            // The savings line appears only when both prices are known. price_per_lang 2 and
            // price2 4 give 100*(1-2/4)=50, which %.0f renders as "50"; that replaces save's "%"
            // as "50%", followed by the formatted per-language price. price2 is positive only when
            // the "lang" branch ran, so without "lang" the caption stays promo_text.
            if (price_per_lang>0 && price2>0)
                tag31.setText(getString(R.string.save).replace("%", String.format("%.0f", 100.0*(1.0-price_per_lang/price2))+"%") + " | " + format.format(price_per_lang) + " " + getString(R.string.discount));

            tag31.setVisibility(View.VISIBLE);
            tag31.setText(tag31.getText().toString().toUpperCase());
            TextView tag1b = (TextView) btn_everything.findViewById(R.id.details);
            // The full-upgrade title uses the default learning language with the same two-letter
            // "_name" lookup.
            tag1b.setText(getString(SharedClass.getResource(this, ((getString(R.string.default_learn_lang).substring(0, 2)).toLowerCase()) + "_name", "string")));
            tag1b.setVisibility(View.VISIBLE);
            tag1b.setText(tag1b.getText().toString().toUpperCase());
            ((TextView) btn_everything.findViewById(R.id.price_desc)).setVisibility(View.GONE);


            // Buying the full upgrade returns action 2.
            btn_everything.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent inte = new Intent();
                            Bundle bundle = new Bundle();

                            bundle.putInt("action", 2);

                            if (getIntent().getStringExtra("scenario") != null) {
                                SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
                                bundle.putString("scenario", getIntent().getStringExtra("scenario"));
                            }

                            inte.putExtras(bundle);

                            setResult(RESULT_OK, inte);
                            finish();
                        }
                    });

            TextView desc_title = (TextView)findViewById(R.id.desc_title);
            desc_title.setText(R.string.about_premium);
            desc_title.setText(desc_title.getText().toString().toUpperCase());
        }
        else {
            // Compact layout: a single upgrade button that also returns action 2.
            View btn_upgrade = findViewById(R.id.btn_upgrade_all);

            AutoResizeTextView tag1a = (AutoResizeTextView) btn_upgrade.findViewById(R.id.details);

            // This path keeps both the display string and the number.
            if (getIntent().getStringExtra("price") != null && !getIntent().getStringExtra("price").equals("")) {
                price_str = getIntent().getStringExtra("price");
                price = getIntent().getDoubleExtra("price_num", 0);
            }

            tag1a.setSingleLine(false);
            // The "%" in upgrade_price2 becomes a line break followed by the language name. When
            // price is positive, ": " and the formatted price are appended.
            tag1a.setText(getString(R.string.upgrade_price2).replace("%", "\n"+getString(SharedClass.getResource(this, ((getString(R.string.default_learn_lang).substring(0, 2)).toLowerCase()) + "_name", "string"))).trim());
            if (price>0)
                tag1a.setText(getString(R.string.upgrade_price2).replace("%", "\n"+getString(SharedClass.getResource(this, ((getString(R.string.default_learn_lang).substring(0, 2)).toLowerCase()) + "_name", "string"))).trim() + ": " + format.format(price));
            tag1a.setMinTextSize(getResources().getDimension(R.dimen.text_size));

            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) findViewById(R.id.btn_upgrade_all_wrapper).getLayoutParams();

            // Sizes the button wrapper to three quarters of screen_w; for example 1080 px gives
            // 810 px, with the int cast truncating any fraction.
            parms.width = (int) (screen_w * 0.75);

            int margin =  getResources().getDimensionPixelSize(R.dimen.content_margin2);
            parms.bottomMargin = margin;

            // Large screens in portrait get twice the bottom margin.
            if (isLarge && !SharedClass.isLandscape(this))
                parms.bottomMargin = getResources().getDimensionPixelSize(R.dimen.content_margin2)*2;

            // The edited params are set back on the wrapper so the new width and margin take
            // effect.
            findViewById(R.id.btn_upgrade_all_wrapper).setLayoutParams(parms);
            tag1a.setVisibility(View.VISIBLE);
            tag1a.setText(tag1a.getText().toString().toUpperCase());

            btn_upgrade.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent inte = new Intent();
                            Bundle bundle = new Bundle();

                            bundle.putInt("action", 2);

                            if (getIntent().getStringExtra("scenario") != null) {
                                SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
                                bundle.putString("scenario", getIntent().getStringExtra("scenario"));
                            }

                            inte.putExtras(bundle);

                            setResult(RESULT_OK, inte);
                            finish();
                        }
                    });
        }


        // Three feature rows are filled in both layouts, so these ids must exist in each. Each row
        // gets an icon tinted with the theme colour, a left-aligned title and a description.
        View feature = findViewById(R.id.btn_feature1);

        SharedClass.setTint(this, (ImageView) feature.findViewById(R.id.icon), R.drawable.feature_anything, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
        feature.findViewById(R.id.icon).setVisibility(View.VISIBLE);
        TextView tag1 = (TextView) feature.findViewById(R.id.icon_desc);
        tag1.setGravity(Gravity.LEFT);
        tag1.setText(R.string.feature1_title);
        tag1.setVisibility(View.VISIBLE);
        TextView tag2 = ((TextView) feature.findViewById(R.id.text1));
        tag2.setText(R.string.feature1_desc);
        tag2.setVisibility(View.VISIBLE);

        feature = findViewById(R.id.btn_feature2);

        SharedClass.setTint(this, (ImageView) feature.findViewById(R.id.icon), R.drawable.feature_noads, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
        feature.findViewById(R.id.icon).setVisibility(View.VISIBLE);
        TextView tag31 = (TextView) feature.findViewById(R.id.icon_desc);
        tag31.setGravity(Gravity.LEFT);
        tag31.setText(R.string.feature2_title);
        tag31.setVisibility(View.VISIBLE);
        TextView tag41 = ((TextView) feature.findViewById(R.id.text1));
        tag41.setText(R.string.feature2_desc);
        tag41.setVisibility(View.VISIBLE);

        feature = findViewById(R.id.btn_feature3);

        SharedClass.setTint(this, (ImageView) feature.findViewById(R.id.icon), R.drawable.feature_offline, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
        feature.findViewById(R.id.icon).setVisibility(View.VISIBLE);
        TextView tag5 = (TextView) feature.findViewById(R.id.icon_desc);
        tag5.setGravity(Gravity.LEFT);
        tag5.setText(R.string.feature3_title);
        tag5.setVisibility(View.VISIBLE);
        TextView tag6 = ((TextView) feature.findViewById(R.id.text1));
        tag6.setText(R.string.feature3_desc);
        tag6.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        SharedClass.appendLog("InAppDialog Destroy ");

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int code, int result, Intent i) {
        super.onActivityResult(code, result, i);

        // Only logs the request code after the base class has handled the result.
        SharedClass.appendLog("code " + code);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Re-reads the device locale on every configuration change and marks it as captured. After
        // this, the capture in onCreate is skipped.
        SharedClass.default_lang = Locale.getDefault().toString();
        SharedClass.default_country = Locale.getDefault().getCountry();

        SharedClass.get_default_lang = true;
    }

    @Override
    public void onBackPressed() {
            // Backing out still returns RESULT_OK, but the bundle is empty, so the result has no
            // "action" key. finish() runs before SharedClass.slideOutTransition is called.
            Intent inte = new Intent();
            Bundle bundle = new Bundle();

            inte.putExtras(bundle);

            setResult(RESULT_OK, inte);

            finish();
            SharedClass.slideOutTransition(this, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's close arrow goes through onBackPressed, so it gives the same result with
        // no action.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }
}
