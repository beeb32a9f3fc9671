/*
 * AlertDialog whose title and message come from string resources; the OK button has no listener,
 * so a tap only dismisses the dialog.
 */
package com.obsalio.chineselisteningpodcast.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obsalio.chineselisteningpodcast.R;

/**
 * Shows what changed in this version, with an OK button.
 */
public class WhatsNewDialog extends AlertDialog {

    public WhatsNewDialog(Context context) {
        super(context);
        setTitle(R.string.whats_new_title);
        setMessage(context.getString(R.string.whats_new_content));
        // The cast picks the OnClickListener overload of setButton for the null listener.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
