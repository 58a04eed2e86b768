/*
 * Holds the saved guides in memory, loaded from GuidebookDatabase by initialize; get() returns
 * null before that. Changes made here are not written to the database, so callers save there as
 * well. Each lookup scans the list.
 */
package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.persistence.GuidebookDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved guides, newest first, as GuidebookDatabase holds them.
 */
public class GuideSet {
    private static GuideSet instance;

    private final List<Guide> guides;

    public static void initialize(Context context) {
        instance = new GuideSet(GuidebookDatabase.get().loadGuides());
    }

    public static GuideSet get() {
        return instance;
    }

    private GuideSet(List<Guide> guides) {
        this.guides = guides;
    }

    public List<Guide> getAll() {
        // A copy, so callers can loop over it while guides are added or removed.
        return new ArrayList<>(guides);
    }

    public int size() {
        return guides.size();
    }

    public boolean contains(int id) {
        return find(id) != null;
    }

    public Guide get(String productIdentifier) {
        for (Guide guide : guides) {
            if (guide.item.productIdentifier.equals(productIdentifier)) return guide;
        }
        return null;
    }

    public Guide getDownloadedWithId(int id) {
        Guide guide = find(id);
        // Null both when the id is unknown and when that guide is not yet downloaded.
        return guide != null && guide.downloaded ? guide : null;
    }

    public void add(Guide guide) {
        // Dropping any guide with the same product identifier first keeps identifiers unique.
        // Adding a new "open-day" replaces the old one and puts the new one at index 0.
        remove(guide.item.productIdentifier);
        guides.add(0, guide);
    }

    public void remove(String productIdentifier) {
        Guide guide = get(productIdentifier);
        // Guide doesn't override equals, so this removes that exact object.
        if (guide != null) guides.remove(guide);
    }

    private Guide find(int id) {
        for (Guide guide : guides) {
            if (guide.item.id == id) return guide;
        }
        return null;
    }
}
