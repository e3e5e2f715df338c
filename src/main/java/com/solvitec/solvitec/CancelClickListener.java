/*
 * Dialog click handler that cancels the clicked dialog, whichever button was pressed.
 */
package com.solvitec.solvitec;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(XpanelActivity xpanelActivity) {
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
