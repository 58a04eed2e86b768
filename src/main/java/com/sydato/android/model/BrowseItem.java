package com.sydato.android.model;

/**
 * An entry of a store response: a guide or a category, told apart by its type.
 */
public class BrowseItem {
    /**
     * A guide's id is also its key in GuidebookDatabase.
     */
    public int id;
    public String type;
}
