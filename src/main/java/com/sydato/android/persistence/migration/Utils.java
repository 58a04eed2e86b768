/*
 * Runs once per install, marked by a flag in the default preferences. It turns each guide bundle
 * folder that GuideSet lacks into a downloaded guide, saved both to GuidebookDatabase and to
 * GuideSet, so both must be initialized first.
 */
package com.sydato.android.persistence.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydato.android.app.activity.discovery.browse.BrowseItemMapper;
import com.sydato.android.model.GuideItem;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class Utils {
    private static final String MIGRATED = "migrated_to_sync_db";

    /**
     * Once: adds every guide bundle folder on disk (files/guides/<productIdentifier>/guide.json)
     * that the database lacks, as downloaded.
     */
    public static void migrateToSyncDb(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean(MIGRATED, false)) return;
        // listFiles gives null when there is no guides folder. The loop is then skipped, and the
        // flag is still set.
        File[] folders = new File(context.getFilesDir(), "guides").listFiles();
        if (folders != null) {
            for (File folder : folders) {
                File json = new File(folder, "guide.json");
                // The folder name is taken as the product identifier. Folders already saved, or
                // without a guide.json file, are left alone.
                if (GuideSet.get().get(folder.getName()) != null || !json.isFile()) continue;
                try (Scanner scanner = new Scanner(json, "UTF-8")) {
                    // The \A delimiter matches only at the start of the input, so next() returns
                    // the whole file as one string.
                    GuideItem item = BrowseItemMapper.toGuideItem(scanner.useDelimiter("\\A").next());
                    GuidebookDatabase.get().saveGuide(item, true);
                    GuideSet.get().add(new Guide(item, true));
                } catch (FileNotFoundException e) {
                    // gone meanwhile
                }
            }
        }
        // Set even when folders were skipped, so every later call returns at once.
        preferences.edit().putBoolean(MIGRATED, true).apply();
    }
}
