package com.drabetia.english;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the products the user has paid for, and the favourite phrases per learn
 * language.
 */
public class DataHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "phrasebook.db";
    private static final int DATABASE_VERSION = 2;
    private boolean upgraded;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade rerun this on a database that already holds some of the
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS paid (product_id TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE IF NOT EXISTS fav (id TEXT NOT NULL, lang TEXT NOT NULL, scenario TEXT, PRIMARY KEY (id, lang))");
    }

    /** An older database gets the tables it lacks; its rows stay. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        // Set only when opening finds an older version. A fresh install runs onCreate alone and
        // leaves it false.
        upgraded = true;
    }

    /** True once the database has been upgraded from an older version in this process. */
    public boolean getUpgraded() {
        // Opens the database first, so a pending upgrade has run before the flag is read.
        getWritableDatabase();
        return upgraded;
    }

    public void updatePaidProduct(String productId) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        // Recording the same product twice is a no-op.
        getWritableDatabase().insertWithOnConflict("paid", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void refundPaidProduct(String productId) {
        getWritableDatabase().delete("paid", "product_id = ?", new String[]{productId});
    }

    public boolean isPaidProduct(String productId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "paid", "product_id = ?", new String[]{productId}) > 0;
    }

    public boolean isFavourite(String id, String lang) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "fav", "id = ? AND lang = ?", new String[]{id, lang}) > 0;
    }

    /** True when the phrase is a favourite in at least langCount languages. */
    public boolean isGlobalFavourite(String id, int langCount) {
        // Counts the phrase's rows over every language; a langCount of 0 or less always gives
        // true.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "fav", "id = ?", new String[]{id}) >= langCount;
    }

    public void addFav(Term term, String lang) {
        ContentValues values = new ContentValues();
        values.put("id", term.getId());
        values.put("lang", lang);
        values.put("scenario", term.getScenario());
        // For an id and lang pair that already exists, the first row and its scenario are kept.
        getWritableDatabase().insertWithOnConflict("fav", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteFav(String id, String lang) {
        getWritableDatabase().delete("fav", "id = ? AND lang = ?", new String[]{id, lang});
    }
}
