/*
 * A process-wide SQLite helper over one guides table; initialize() must run first, or get()
 * returns null. Saving writes a row as downloaded or not, and setDownloaded sets the flag.
 * loadGuides rebuilds Guide objects from each row's stored JSON, newest row first.
 */
package com.sydato.android.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydato.android.app.activity.discovery.browse.BrowseItemMapper;
import com.sydato.android.model.GuideItem;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved guides: one row a guide, holding its JSON and whether its bundle is downloaded.
 */
public class GuidebookDatabase extends SQLiteOpenHelper {
    private static GuidebookDatabase instance;

    public static void initialize(Context context) {
        instance = new GuidebookDatabase(context.getApplicationContext());
    }

    public static GuidebookDatabase get() {
        return instance;
    }

    private GuidebookDatabase(Context context) {
        super(context, "guidebook.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is UNIQUE, so saving a guide already present hits a conflict, which saveGuide
        // resolves by replacing the row.
        db.execSQL("CREATE TABLE guides (id INTEGER UNIQUE, product_identifier TEXT, json TEXT, downloaded INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The saved guides, the one saved last first.
     */
    public List<Guide> loadGuides() {
        List<Guide> guides = new ArrayList<>();
        // rowid DESC orders by insertion, newest first; the columns are read by index, json at 0
        // and downloaded at 1.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT json, downloaded FROM guides ORDER BY rowid DESC", null);
        try {
            while (cursor.moveToNext()) {
                guides.add(new Guide(BrowseItemMapper.toGuideItem(cursor.getString(0)), cursor.getInt(1) == 1));
            }
        } finally {
            cursor.close();
        }
        return guides;
    }

    public void saveGuide(GuideItem item, boolean downloaded) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("product_identifier", item.productIdentifier);
        values.put("json", item.json);
        values.put("downloaded", downloaded ? 1 : 0);
        // CONFLICT_REPLACE deletes the old row and inserts a new one, so a re-saved guide takes a
        // new rowid and moves to the front of loadGuides.
        getWritableDatabase().insertWithOnConflict("guides", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Marks a saved guide's bundle downloaded, leaving its place in the order.
     */
    public void setDownloaded(int id) {
        ContentValues values = new ContentValues();
        values.put("downloaded", 1);
        // An update keeps the rowid, so the guide's place in the list is unchanged; an unknown id
        // changes nothing.
        getWritableDatabase().update("guides", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteGuide(int id) {
        getWritableDatabase().delete("guides", "id = ?", new String[]{String.valueOf(id)});
    }
}
