/*
 * Fetches the panel's layout file and the resources it names on a background thread, then reports
 * progress and results to the activity's updateHandler. It first checks the GUI URL with the
 * device's uid appended. If that succeeds, it clears rootDir, downloads the layout to guiFilePath,
 * parses it into the activity's data, and downloads each named resource beneath rootDir. It sends
 * 0 when parsing starts, 1 after each resource, 3 when all are done, and 2 with an error text if
 * the server can't be reached or anything throws.
 */
package com.solvitec.solvitec;

import android.os.Looper;
import android.os.Message;

import com.zendebex.layout.LayoutParser;
import com.util.DisplayUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;

final class DownloadThread extends Thread {
    private XpanelActivity a;

    DownloadThread(XpanelActivity xpanelActivity) {
        this.a = xpanelActivity;
    }

    /**
     * Resolves both paths canonically, which removes .. segments and follows links, then requires
     * the target to start with dir plus a separator. For example, dir /data/app with path
     * /data/app/../x resolves to /data/x and fails. The added separator keeps /data/app2 from
     * matching /data/app.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(String.valueOf(dir)).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    public final void run() {
        // The thread needs a prepared Looper for Looper.loop() below. loop() blocks and keeps the
        // thread alive after either server outcome, but an exception skips it, so the thread ends.
        Looper.prepare();
        try {
            if (DisplayUtil.isUrlReachable(new StringBuilder(String.valueOf(this.a.guiUrl)).append("?uid=").append(this.a.getUuid())
                    .toString())) {
                // rootDir is emptied before anything is fetched, so files from an earlier layout
                // don't stay behind.
                DisplayUtil.deleteDirectory(this.a.rootDir);
                if (DisplayUtil.downloadFile(this.a.guiUrl, this.a.guiFilePath)) {
                    Message obtainMessage = this.a.updateHandler.obtainMessage();
                    obtainMessage.what = 0;
                    obtainMessage.sendToTarget();
                    BufferedInputStream stream = new BufferedInputStream(new FileInputStream(this.a.guiFilePath));
                    this.a.data = new LayoutParser();
                    this.a.data.load(this.a, stream, this.a.rootDir);
                    stream.close();
                    // Downloads every resource the layout names, reporting progress as count/total
                    Iterator it = this.a.data.resourceNames.iterator();
                    int i = 0;
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        String resourceUrl = new StringBuilder(String.valueOf(this.a.guiUrl))
                                .append(URLEncoder.encode(str, "utf-8").replaceAll("\\+", "%20")).toString();
                        Message progressMessage = this.a.updateHandler.obtainMessage();
                        String resourcePath = new StringBuilder(String.valueOf(this.a.rootDir)).append(str).toString();
                        // A name that would resolve outside rootDir is not downloaded, but it is
                        // still counted in the progress.
                        if (isInsideDir(this.a.rootDir, resourcePath)) {
                            DisplayUtil.downloadFile(resourceUrl, resourcePath);
                        }
                        progressMessage.what = 1;
                        // arg1 is the total and arg2 the running count, so 4 resources report 1/4,
                        // 2/4, 3/4 and then 4/4.
                        progressMessage.arg1 = this.a.data.resourceNames.size();
                        i++;
                        progressMessage.arg2 = i;
                        progressMessage.sendToTarget();
                    }
                    obtainMessage = this.a.updateHandler.obtainMessage();
                    obtainMessage.what = 3;
                    obtainMessage.sendToTarget();
                } else {
                    Message errorMessage = this.a.updateHandler.obtainMessage();
                    errorMessage.what = 2;
                    errorMessage.obj = "无法连接服务器:" + this.a.guiUrl.replaceAll("http://", "");
                    errorMessage.sendToTarget();
                }
            } else {
                Message unreachableMessage = this.a.updateHandler.obtainMessage();
                unreachableMessage.what = 2;
                unreachableMessage.obj = "无法连接服务器:" + this.a.guiUrl.replaceAll("http://", "");
                unreachableMessage.sendToTarget();
            }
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
