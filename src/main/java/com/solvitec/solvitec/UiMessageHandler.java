/*
 * Main-thread handler that turns numbered messages from background threads into UI and controller
 * actions. Codes 0 to 3 drive the loading HUD and startup. Codes 4, 5, 6, 8, 9 and 10 pass the
 * message's obj to a ControlManager method. Any other code, including 7, is ignored.
 */
package com.solvitec.solvitec;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.net.link.DataPacket;

final class UiMessageHandler extends Handler {
    private XpanelActivity activity;

    UiMessageHandler(XpanelActivity xpanelActivity) {
        this.activity = xpanelActivity;
    }

    public final void handleMessage(Message message) {
        String str;
        ControlManager instance;
        String text;
        // 0 shows the loading HUD. 1 reports download progress: the bar's max takes arg1 (total) and
        // its progress takes arg2 (done so far). 2 hides the HUD and shows the failure text from obj.
        switch (message.what) {
            case 0:
                this.activity.hudView.setVisibility(View.VISIBLE);
                this.activity.hudView.setLabelText("正在初始化");
                // Setting both max and progress to 100 shows a full bar, since parsing reports no
                // steps.
                this.activity.hudView.setHudMax(100);
                this.activity.hudView.setHudProgress(100);
                return;
            case 1:
                this.activity.hudView.setLabelText("正在下载");
                this.activity.hudView.setHudMax(message.arg1);
                this.activity.hudView.setHudProgress(message.arg2);
                return;
            case 2:
                this.activity.hudView.setVisibility(View.INVISIBLE);
                str = (String) message.obj;
                this.activity.showDialog2("下载失败", str);
                return;
            // Runs once the layout is parsed. It marks the panel as loaded and started, then
            // resets state, checks registration, loads sounds and opens sockets and connections
            // before drawing the default layout.
            case 3:
                this.activity.hudView.setVisibility(View.INVISIBLE);
                this.activity.loaded = true;
                this.activity.started = true;
                this.activity.clearAll();
                this.activity.checkRegistration();
                this.activity.loadSounds();
                this.activity.startSockets();
                this.activity.startConnections();
                this.activity.showScreen(this.activity.data.defaultLayout);
                // screenShown is set only after the first screen is drawn, so AutoRotateListener
                // does not rotate until a screen exists.
                this.activity.screenShown = true;
                this.activity.hudView.setVisibility(View.INVISIBLE);
                return;
            case 4:
                instance = ControlManager.getInstance();
                // Codes 4, 5, 8, 9 and 10 expect a String obj, and any other type throws
                // ClassCastException.
                text = (String) message.obj;
                instance.onReceive(text);
                return;
            case 5:
                str = (String) message.obj;
                ControlManager.getInstance().onFeedback(str);
                return;
            case 6:
                instance = ControlManager.getInstance();
                // Code 6 expects a DataPacket obj, and any other type throws ClassCastException.
                DataPacket obj = (DataPacket) message.obj;
                instance.onDataEvent(obj);
                return;
            case 8:
                instance = ControlManager.getInstance();
                text = (String) message.obj;
                instance.processCommand(text);
                return;
            case 9:
                instance = ControlManager.getInstance();
                text = (String) message.obj;
                instance.onSystemOnline(text);
                Log.e("system_on", "ok");
                return;
            case 10:
                instance = ControlManager.getInstance();
                text = (String) message.obj;
                instance.onSystemOffline(text);
                Log.e("system_off", "ok");
                return;
            default:
                return;
        }
    }
}
