/*
 * Builds an AlertDialog whose localised title, message and two buttons are all set in the
 * constructor; it is not shown here, so the caller must call show().
 */
package com.bytedance.urgent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The urgent screen's exit confirmation: OK finishes the screen, Cancel closes the dialog.
 */
class UpdateDialog extends AlertDialog {

    UpdateDialog(final Activity activity) {
        super(activity);
        setTitle(activity.getString(R.string.state_notice_title_exit));
        setMessage(activity.getString(R.string.state_notice_content_exit));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismiss runs before finish so the dialog is closed before its Activity goes
                // away.
                dismiss();
                activity.finish();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
