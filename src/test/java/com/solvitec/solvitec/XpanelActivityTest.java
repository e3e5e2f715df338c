/*
 * Robolectric tests that start XpanelActivity through PanelHost helpers and check its startup
 * path. One test serves a panel over a local HttpServer, points the gui_url setting at it, waits
 * for the page, then checks the progress bar, the unpacked files, the default layout and the
 * visible texts. The other test leaves gui_url empty and expects a dialog asking for an address.
 */
package com.solvitec.solvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.player.PageView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class XpanelActivityTest {

    @After
    public void endTheApp() {
        // Runs after each test, so an activity started by one test does not carry into the next.
        PanelHost.stop();
    }

    @Test
    public void downloadsThePanelAndShowsItsStartPage() throws Exception {
        HttpServer server = PanelHost.serve(PanelHost.panel("panel"));
        try {
            PanelHost.settings(Map.of("gui_url", PanelHost.address(server)));
            XpanelActivity activity = PanelHost.start();

            // Polls until the content view becomes a PageView; a false result from waitFor fails
            // the test here.
            assertTrue(PanelHost.waitFor(20, () -> PanelHost.content(activity) instanceof PageView));

            ProgressBar progress = activity.hudView.findViewById(R.id.hud_progress);
            assertEquals(5, progress.getMax());
            assertEquals(5, progress.getProgress());
            File dir = new File(activity.getFilesDir(), "xpanel");
            // Each listed file must exist under the app's files/xpanel directory after the
            // download.
            for (String name : new String[] {"xpanel.gui", "bg.png", "btn_off.png", "btn_on.png", "logo.png", "main.lua"}) {
                assertTrue(name, new File(dir, name).isFile());
            }
            assertEquals("Home", activity.data.defaultLayout);
            assertTrue(PanelHost.texts(PanelHost.content(activity)).containsAll(java.util.List.of("Light", "Welcome")));
        } finally {
            // Inside finally, so the server is stopped even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void withoutAGuiUrlAsksForOne() {
        PanelHost.settings(Map.of("gui_url", ""));
        PanelHost.start();

        // The empty gui_url makes start show this dialog instead of downloading anything.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("ip地址不能为空"));
    }
}
