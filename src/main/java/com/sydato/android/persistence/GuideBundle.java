package com.sydato.android.persistence;

import android.net.Uri;

import java.io.File;

/**
 * A downloaded guide's files: logo.png, expo-main.png and guide.json in one folder.
 */
public class GuideBundle {
    public final File folder;

    public GuideBundle(File folder) {
        this.folder = folder;
    }

    public Uri getFileUri(String name) {
        return Uri.fromFile(new File(folder, name));
    }

    public void delete() {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing folder, so deleting twice does no harm.
        if (files != null) {
            // Deletes direct children only; File.delete leaves a folder that is not empty.
            for (File file : files) file.delete();
        }
        folder.delete();
    }
}
