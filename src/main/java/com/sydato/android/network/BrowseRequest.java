/*
 * Runs a store request off the main thread. queue() fetches the subclass's URL on the thread pool,
 * falls back to the cached body when the network fails, and parses it into a BrowseList. Then, on
 * the main thread, it stores the result, calls the onPostExecute hook and posts the completed or
 * failed event. getResult() stays null until that point, and after a failure.
 */
package com.sydato.android.network;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.android.app.activity.discovery.browse.BrowseItemMapper;
import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.messaging.event.BrowseRequestFailed;
import com.sydato.android.persistence.StoreCache;
import com.sydato.android.ui.view.BrowseList;

import org.json.JSONException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import de.greenrobot.event.EventBus;

/**
 * A store server request: its BrowseList is kept for getResult() and posted as BrowseRequestCompleted
 * (BrowseRequestFailed when there is none).
 */
public abstract class BrowseRequest {
    protected final Context context;
    private BrowseList result;

    protected BrowseRequest(Context context) {
        this.context = context;
    }

    protected abstract String getUrl();

    public BrowseList getResult() {
        return result;
    }

    /** On the main thread when done, before the event is posted. */
    protected void onPostExecute() {
    }

    public void queue() {
        // The URL is read on the calling thread, before the background task starts.
        final String url = getUrl();
        new AsyncTask<Void, Void, BrowseList>() {
            @Override
            protected BrowseList doInBackground(Void... params) {
                return load(url);
            }

            @Override
            protected void onPostExecute(BrowseList store) {
                result = store;
                BrowseRequest.this.onPostExecute();
                EventBus.getDefault().post(store == null ? new BrowseRequestFailed(BrowseRequest.this)
                        : new BrowseRequestCompleted(BrowseRequest.this, store));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The server's answer, kept in StoreCache; the kept one when the server can't be reached. */
    private static BrowseList load(String url) {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A non-OK response gives null at once, without consulting the cache, so the request
            // is reported failed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            // The \A delimiter makes next() return the whole stream as one string.
            body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            StoreCache.get().put(url, body);
        } catch (IOException e) {
            // Any IOException, from connecting or reading, falls back to the last body cached for
            // this exact URL.
            body = StoreCache.get().get(url);
        }
        try {
            return body == null ? null : BrowseItemMapper.transformList(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
