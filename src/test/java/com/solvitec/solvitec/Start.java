/*
 * Launches the panel app under Robolectric with settings taken from system properties, lets it run
 * for a set number of seconds, then saves a PNG of the activity's window. It then prints the title
 * and message of the latest alert dialog if one is showing, and otherwise the current screen's
 * view type and texts.
 */
package com.solvitec.solvitec;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric as Android does, outside the default test run:
 * mvn test -Dtest=Start -Dgui_url=localhost:8080 [-Dip_address=.. -Dport=.. -DreloadGUI=true
 * -Dseconds=10 -Dscreenshot=target/screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Map<String, Object> settings = new HashMap<>();
        // An unset property becomes an empty string rather than null, so all three keys are always
        // in the map.
        for (String key : new String[] {"gui_url", "ip_address", "port"}) {
            settings.put(key, System.getProperty(key, ""));
        }
        // reloadGUI defaults to true, and any value other than a case-insensitive "true" turns it
        // off.
        settings.put("reloadGUI", Boolean.parseBoolean(System.getProperty("reloadGUI", "true")));
        PanelHost.settings(settings);

        XpanelActivity activity = PanelHost.start();
        // The condition never holds, so the wait only ends at its time limit: 10 seconds unless
        // -Dseconds is given. A non-numeric value makes parseDouble throw.
        PanelHost.waitFor(Double.parseDouble(System.getProperty("seconds", "10")), () -> false);

        View window = activity.getWindow().getDecorView();
        // The decor view is drawn at its current size into an ARGB bitmap. PNG is lossless, so the
        // quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);

        // Only the most recent alert dialog is checked; once it is dismissed, the screen's texts
        // are printed instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle() + ": " + message.getText());
        } else {
            View content = PanelHost.content(activity);
            System.out.println("Screen: " + content.getClass().getSimpleName() + " " + PanelHost.texts(content));
        }
    }
}
