package com.solvitec.solvitec;

import android.content.DialogInterface;
import android.content.Intent;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    private XpanelActivity a;

    ExitDialogListener(XpanelActivity xpanelActivity) {
        this.a = xpanelActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // -2 is the negative button and closes the activity. -1 is the positive button and opens
        // Settings with request code 1.
        switch (i) {
            case -2:
                this.a.finish();
                return;
            case -1:
                this.a.startActivityForResult(new Intent(this.a, Settings.class), 1);
                return;
            default:
                return;
        }
    }
}
