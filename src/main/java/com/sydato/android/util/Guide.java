package com.sydato.android.util;

import com.sydato.android.model.GuideItem;

/**
 * A saved guide; it is not downloaded while its bundle is still being fetched.
 */
public class Guide {
    public final GuideItem item;
    /**
     * Not final, so a guide's downloaded state can change in place.
     */
    public boolean downloaded;

    public Guide(GuideItem item, boolean downloaded) {
        this.item = item;
        this.downloaded = downloaded;
    }
}
