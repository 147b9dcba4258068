/*
 * Sets up shared state in SharedClass (package name, purchase handler, database helper, phrase
 * data, billing) and then builds the scenario list from that data. A background thread fetches the
 * configuration. A tapped row adds a LearnerFragment tagged "cards" to the back stack, and the
 * list is hidden while any entry is stacked. Ad and purchase choices, the microphone permission
 * result and the copy menu arrive here and go to that fragment through cards(), which is null when
 * no cards are open.
 */
package com.drabetia.english;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * The start: sets up the database, the phrase data and billing, asks for consent before ads, and
 * lists the scenarios under their category titles. A picked scenario opens as cards.
 */
public class Phrasebook extends ActivityClass {
    /**
     * Kept so the back-stack listener can show or hide it.
     */
    private View list;
    /**
     * Runs getConfiguration off the main thread; its result returns through configurationHandler.
     */
    Thread configuration;

    /** With a fetched configuration (what 0) the update prompts are checked; otherwise the stored one stays. */
    private final Handler configurationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // isFinishing keeps update prompts from showing once the activity is closing, since
            // the fetch can finish late.
            if (msg.what == 0 && !isFinishing()) {
                SharedClass.checkUpdateInformation(Phrasebook.this, (HashMap<String, String>) msg.obj, false);
            }
        }
    };

    /** Shows the purchase result's "message"; "paid" opens the cards on screen once the pro item is unlocked. */
    private final Handler purchaseResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(Phrasebook.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
            // The unlock goes through the fragment's adsHandler with that fragment's own scenario
            // id, so it passes the handler's id check and the pages are rebuilt unlocked.
            if ("paid".equals(msg.getData().getString("action")) && SharedClass.isItemUnlock() && cards() != null) {
                Message.obtain(cards().adsHandler, 0, cards().getArguments().getString("scenario")).sendToTarget();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedClass.package_name = getPackageName();
        SharedClass.purchaseresult_timeHandler = purchaseResultHandler;
        SharedClass.helper = new DataHelper(this);
        // phrasebean is read by the loops below, so the phrase data has to be loaded before the
        // list is built.
        SharedClass.dataInitialization(this);
        SharedClass.biller = new BillingController(this);
        setContentView(R.layout.main);
        setActionBar();
        checkGDPR();
        // Only configurationHandler brings the fetched result back to the main thread.
        configuration = new Thread(() -> SharedClass.getConfiguration(configurationHandler, this));
        configuration.start();

        String lang = SharedClass.getPreferredLanguageSetting(this);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup main = findViewById(R.id.main_fragment);
        list = inflater.inflate(R.layout.list, main, false);
        ViewGroup items = list.findViewById(R.id.term_list);
        // A title row per category, then a row per scenario, in data order. Titles use the
        // preferred language, and a missing title shows as empty text.
        for (CategoryBean category : SharedClass.phrasebean.getCategoryBeanArray()) {
            TextView title = (TextView) inflater.inflate(R.layout.term_list_title, items, false);
            title.setText(category.getTitle(lang));
            items.addView(title);
            for (final ScenarioBean scenario : category.getScenarioBeanArray()) {
                TextView row = (TextView) inflater.inflate(R.layout.scenario, items, false);
                row.setText(scenario.getTitle(lang));
                // Each lambda captures its own scenario, so each row opens its own id.
                row.setOnClickListener(v -> openScenario(scenario.getSid()));
                items.addView(row);
            }
        }
        main.addView(list);
        // An empty back stack shows the list, and any stacked cards hide it; going back to zero
        // entries shows it again.
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                list.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
    }

    private void openScenario(String sid) {
        SharedClass.addClickedScenario(this, sid);
        // add keeps the list under the fragment. cards() finds the fragment by the tag "cards",
        // and the back-stack entry is named by the scenario id.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_fragment, LearnerFragment.newInstance(sid), "cards")
                .addToBackStack(sid).commit();
    }

    /**
     * The upgrade screen's choice: 1 (watch an ad) opens the scenario's cards, 2 and 3 start the
     * purchase; going back brings no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two purchase dialog codes, with RESULT_OK and data, get through.
        if ((requestCode != SharedClass.PURCHASE_DIALOG && requestCode != SharedClass.PURCHASE_DIALOG2)
                || resultCode != RESULT_OK || data == null) return;
        // A missing action reads as 0 and matches no branch.
        int action = data.getIntExtra("action", 0);
        if (action == 1 && cards() != null) {
            // The scenario from the result goes with the ad, so adsHandler accepts it only if it
            // is the scenario now open.
            SharedClass.showAds(cards().adsHandler, data.getStringExtra("scenario"));
        } else if (action == 2 || action == 3) {
            SharedClass.purchase(SharedClass.getLearnLanguageSetting(this));
        }
    }

    private LearnerFragment cards() {
        // Null when no cards fragment is open; openScenario adds only LearnerFragment under this
        // tag.
        return (LearnerFragment) getSupportFragmentManager().findFragmentByTag("cards");
    }

    /** A card's record button asks for the microphone; with it granted the recording starts. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != SharedClass.PERMISSION_RECORDER || cards() == null) return;
        // An empty result, as when the request is cancelled, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cards().startRecorder();
        } else {
            cards().outputToSnackbar(getString(R.string.record_deny));
        }
    }

    /** The card menu's Copy: the overflow button's tag is the term's index. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A view without an Integer tag gets no items.
        if (cards() == null || !(v.getTag() instanceof Integer)) return;
        Term term = cards().terms.get((Integer) v.getTag());
        menu.setHeaderTitle(R.string.copy_title);
        // Item ids only order the entries. onContextItemSelected copies the item's title, so the
        // term or translation text itself goes to the clipboard.
        menu.add(0, 0, 0, term.getTerm());
        menu.add(0, 1, 1, term.getTranslate());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.clipboard), item.getTitle()));
        return true;
    }
}
