package com.solvitec.solvitec;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class AutoRotateListener extends OrientationEventListener {
    private XpanelActivity activity;

    AutoRotateListener(XpanelActivity xpanelActivity, Context context, int i) {
        // The rate argument passed in is not used; the listener always registers with the normal
        // rate.
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.activity = xpanelActivity;
    }

    public final void onOrientationChanged(int i) {
        // Acts only while screenShown is set and both orientations exist. Angles near 0 or 180
        // request portrait, and near 90 or 270 request landscape. pendingOrientation tracks
        // landscape, so each switch is requested once. Negative angles match no branch.
        if (this.activity.screenShown) {
            if (((i >= 0 && i < 45) || (i >= 315 && i < 360)) && this.activity.pendingOrientation && this.activity.hasBothOrientations) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.activity.pendingOrientation = false;
            } else if (i >= 45 && i < 135 && !this.activity.pendingOrientation && this.activity.hasBothOrientations) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.activity.pendingOrientation = true;
            } else if (i >= 135 && i < 225 && this.activity.pendingOrientation && this.activity.hasBothOrientations) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.activity.pendingOrientation = false;
            } else if (i >= 225 && i < 315 && !this.activity.pendingOrientation && this.activity.hasBothOrientations) {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.activity.pendingOrientation = true;
            }
        }
    }
}
