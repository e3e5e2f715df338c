package com.solvitec.solvitec;

import android.os.Looper;
import android.os.Message;

import com.zendebex.layout.LayoutParser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

final class LocalLoadThread extends Thread {
    private XpanelActivity a;

    LocalLoadThread(XpanelActivity xpanelActivity) {
        this.a = xpanelActivity;
    }

    /**
     * Parses guiFilePath on this thread, sending 0 before parsing and 3 after. Any exception skips
     * message 3, sends 2 with its text and ends the thread. loop() keeps the thread alive once
     * loading succeeds.
     */
    public final void run() {
        Looper.prepare();
        try {
            Message obtainMessage = this.a.updateHandler.obtainMessage();
            obtainMessage.what = 0;
            obtainMessage.sendToTarget();
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(this.a.guiFilePath));
            this.a.data = new LayoutParser();
            this.a.data.load(this.a, stream, this.a.rootDir);
            stream.close();
            obtainMessage = this.a.updateHandler.obtainMessage();
            obtainMessage.what = 3;
            obtainMessage.sendToTarget();
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
            Message errorMessage = this.a.updateHandler.obtainMessage();
            errorMessage.what = 2;
            errorMessage.obj = "工程文件错误:" + e.getMessage();
            errorMessage.sendToTarget();
        }
    }
}
