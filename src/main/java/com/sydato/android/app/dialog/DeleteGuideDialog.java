/*
 * Shows a confirmation dialog naming the guide and, on Delete, removes it. delete first tries to
 * cancel a running download for the guide's productIdentifier and stops there if that succeeds.
 * Otherwise it deletes the saved guide and posts GuideSetUpdated.Removed, then GuideDeleted, on
 * the default EventBus.
 */
package com.sydato.android.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sydato.android.R;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

/**
 * Asks to delete a saved guide; a guide still downloading has its download cancelled instead.
 */
public class DeleteGuideDialog {
    private final Guide guide;
    private final Context context;

    public DeleteGuideDialog(Guide guide, Context context) {
        this.guide = guide;
        this.context = context;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.DELETE_GUIDE_MESSAGE, guide.item.name))
                .setPositiveButton(R.string.DELETE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    private void delete() {
        // Read before the deletion, so both events carry the identifier whatever delete does to
        // the item.
        String productIdentifier = guide.item.productIdentifier;
        // A true result ends here, so the two events below are posted only when a saved guide is
        // actually deleted.
        if (DownloadGuide.cancel(productIdentifier)) return;

        DownloadGuide.delete(guide.item, context);
        EventBus.getDefault().post(new GuideSetUpdated.Removed(productIdentifier));
        EventBus.getDefault().post(new GuideDeleted(productIdentifier));
    }
}
