package com.solvitec.solvitec;

import android.os.Handler;
import android.os.Message;

final class PollHandler extends Handler {
    private XpanelActivity activity;

    PollHandler(XpanelActivity xpanelActivity) {
        this.activity = xpanelActivity;
    }

    /**
     * Refreshes the clock, then queues message 0 on clockHandler one second later, so the clock
     * keeps ticking.
     */
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        ControlManager.getInstance().updateClock();
        this.activity.clockHandler.sendEmptyMessageDelayed(0, 1000);
    }
}
