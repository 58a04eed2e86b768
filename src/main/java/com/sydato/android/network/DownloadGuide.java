/*
 * Saves a guide in two phases. start() runs on the main thread: it records the download in the
 * running map, writes a not-downloaded row, adds the guide to GuideSet and posts GuideSaveStarted
 * and GuideSetUpdated. The bundle zip is then fetched on the thread pool, with size and progress
 * events posted along the way, buffered whole in memory and extracted into the guide's bundle
 * folder. Back on the main thread, success marks the row and the Guide downloaded, while failure
 * or cancel deletes every trace and posts GuideSaveFailed or Cancelled.
 */
package com.sydato.android.network;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.messaging.event.GuideSaveEvent;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideItem;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import de.greenrobot.event.EventBus;

/**
 * Saves a guide: it enters GuideSet and the database at once, not downloaded; its bundle zip is
 * fetched and unzipped off the main thread, and then it is marked downloaded.
 */
public class DownloadGuide extends AsyncTask<Void, Void, Boolean> {
    /**
     * The downloads running, by product identifier; only touched on the main thread.
     */
    private static final Map<String, DownloadGuide> running = new HashMap<>();

    private final Guide guide;
    private final Context context;
    private final EventBus bus = EventBus.getDefault();

    /**
     * Posted on the main thread once a cancelled download's guide has been deleted.
     */
    public static class Cancelled extends GuideSaveEvent {
        public Cancelled(String productIdentifier) {
            super(productIdentifier);
        }
    }

    public static void start(GuideItem item, Context context) {
        DownloadGuide download = new DownloadGuide(new Guide(item, false), context.getApplicationContext());
        // Starting the same guide again replaces the map entry, so cancel() then reaches only the
        // newer task.
        running.put(item.productIdentifier, download);
        GuidebookDatabase.get().saveGuide(item, false);
        // The guide is added to GuideSet before GuideSaveStarted is posted, so it is already there
        // when listeners handle that event.
        GuideSet.get().add(download.guide);
        EventBus.getDefault().post(new GuideSaveStarted(item.productIdentifier));
        EventBus.getDefault().post(new GuideSetUpdated());
        download.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels the guide's download; false if none is running.
     */
    public static boolean cancel(String productIdentifier) {
        DownloadGuide download = running.get(productIdentifier);
        if (download == null) return false;
        // Even a download that has just finished in the background ends in onCancelled now.
        download.cancel(true);
        return true;
    }

    /**
     * Removes every trace of a saved guide: its bundle folder, database row and GuideSet entry.
     */
    public static void delete(GuideItem item, Context context) {
        // Also runs after failed and cancelled downloads, when the bundle folder may be partly
        // written or never created.
        GuideBundleFactory.get(item.productIdentifier, context).delete();
        GuidebookDatabase.get().deleteGuide(item.id);
        GuideSet.get().remove(item.productIdentifier);
    }

    private DownloadGuide(Guide guide, Context context) {
        this.guide = guide;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String pid = guide.item.productIdentifier;
        try {
            URL url = new URL(Settings.getStaticHost(context) + "/service/" + pid + "/bundle.zip");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream in = connection.getInputStream();
            // Content-Length is posted before reading starts; it is -1 when the server sends none.
            bus.post(new GuideSizeReceived(pid, connection.getContentLength()));
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Cancellation is checked before each 8192-byte read, so a cancel stops the loop at
            // the next chunk; each progress event carries the running total, e.g. 8192 then 16384.
            while (!isCancelled() && (n = in.read(buffer)) != -1) {
                zip.write(buffer, 0, n);
                bus.post(new GuideSaveProgress(pid, zip.size()));
            }
            in.close();
            // A cancel during reading skips unzipping; the returned value is ignored, because a
            // cancelled task ends in onCancelled.
            if (isCancelled()) return false;

            GuideBundle bundle = GuideBundleFactory.get(pid, context);
            bundle.folder.mkdirs();
            ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
            ZipEntry entry;
            while ((entry = entries.getNextEntry()) != null) {
                // Each entry is written to a file named by the entry, resolved against the bundle
                // folder.
                OutputStream out = new FileOutputStream(new File(bundle.folder, entry.getName()));
                while ((n = entries.read(buffer)) != -1) out.write(buffer, 0, n);
                out.close();
            }
            entries.close();
            return true;
        } catch (IOException e) {
            // Any IOException, from the network, reading or writing files, reports failure, and
            // onPostExecute then deletes the guide.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // Removing the entry first means cancel() returns false once the result is being handled.
        running.remove(guide.item.productIdentifier);
        if (saved) {
            GuidebookDatabase.get().setDownloaded(guide.item.id);
            guide.downloaded = true;
            bus.post(new GuideSetUpdated());
        } else {
            // A failed save removes the files, the row and the GuideSet entry before
            // GuideSaveFailed is posted.
            delete(guide.item, context);
            bus.post(new GuideSaveFailed(guide.item.productIdentifier));
        }
    }

    @Override
    protected void onCancelled(Boolean saved) {
        running.remove(guide.item.productIdentifier);
        delete(guide.item, context);
        bus.post(new Cancelled(guide.item.productIdentifier));
    }
}
