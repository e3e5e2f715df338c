/*
 * Dialog click handler that either closes the activity or opens Settings. Any other button does
 * nothing.
 */
package com.solvitec.solvitec;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    private XpanelActivity a;

    ExitDialogListener(XpanelActivity xpanelActivity) {
        this.a = xpanelActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // The negative button closes the activity. The positive button opens Settings with request
        // code 1.
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                this.a.finish();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                // The Settings result comes back to this activity under request code 1.
                this.a.startActivityForResult(new Intent(this.a, Settings.class), 1);
                return;
            default:
                return;
        }
    }
}
