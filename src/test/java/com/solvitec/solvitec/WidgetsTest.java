/*
 * Tests the panel's widgets under Robolectric, with a Rig serving the panel and standing in for
 * the controller and amp. Touches and controller frames go in. The checks read the frames the
 * panel sends back, ControlManager's stored levels and active joins, the texts on screen and
 * pixels drawn from views. serial builds text frames to send to the panel, and analogFrame builds
 * the level frames the panel is expected to send. The app is stopped after each test, since
 * ControlManager is shared.
 */
package com.solvitec.solvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.player.AnalogBarView;
import com.player.ButtonView;
import com.player.ItemStrip;
import com.player.LabelView;
import com.player.PageLayout;
import com.player.PageView;
import com.player.ScrollListView;
import com.player.SwitchView;
import com.player.UrlImageView;
import com.player.VideoView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The panel's widgets, driven by touches and by the controller's feedback frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * These are the colours gauges are expected to draw for their filled and unfilled parts, and
     * pixel checks compare against them exactly.
     */
    static final int FILL = Color.rgb(40, 160, 60);
    static final int BASE = Color.rgb(90, 90, 90);

    @After
    public void endTheApp() {
        PanelHost.stop();
    }

    /** A serial frame from the controller: header, join + 1999, length (text bytes + 2), a spare byte, GB2312 text. */
    static byte[] serial(int join, String text) throws Exception {
        byte[] body = text.getBytes("GB2312");
        // For join 4 the port is 2003, written low byte first as D3 07. "你好" is four GB2312 bytes,
        // so the length byte is 6.
        int port = join + 1999;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length is a single byte, so it holds text of up to 253 bytes.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xFE, 5, (byte) port, (byte) (port >> 8), (byte) (body.length + 2), 0});
        out.write(body);
        return out.toByteArray();
    }

    static String analogFrame(int join, float progress) {
        int port = join + 999;
        // For join 20 at 0.5, the port is 1019 (FB 03) and the value is (int)(0.25 × 65535) =
        // 16383 (FF 3F), giving 1B43DF0D0AFB03FF3F. Progress 1 gives 32767, so levels span half
        // the 16-bit range.
        int value = (int) (progress * 0.5D * 65535.0D);
        return "1B43DF0D0A" + Rig.hex(new byte[] {(byte) port, (byte) (port >> 8), (byte) value, (byte) (value >> 8)});
    }

    static int pixel(View view, float fx) {
        return pixel(view, fx, 0.5f);
    }

    /**
     * Draws the whole view into a bitmap of its size and samples the point at the given fractions,
     * so fx 0.25 on a 200-pixel-wide view reads column 50. Fractions must stay below 1.
     */
    static int pixel(View view, float fx, float fy) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (view.getWidth() * fx), (int) (view.getHeight() * fy));
    }

    /**
     * Samples the image's own bitmap rather than drawing the view, so layout and scaling do not
     * matter. The drawable must be a BitmapDrawable.
     */
    static int imagePixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void slidersSendTheirLevelAndMoveThumbAndLabelsAndGaugesShowTheStoredLevel() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            try (Socket c = rig.controller.accept()) {
                // The first eight bytes the panel sends after connecting are discarded, so later
                // reads line up with the frames under test.
                Rig.read(c, 8);
                List<SwitchView> sliders = Rig.views(PanelHost.content(activity), SwitchView.class);
                SwitchView horizontal = sliders.get(0);
                LabelView label = Rig.views(PanelHost.content(activity), LabelView.class).get(1);
                int labelX = ((AbsoluteLayout.LayoutParams) label.getLayoutParams()).x;
                int half = horizontal.getWidth() / 2;

                // A drag to half the width should store about 0.5 for join 20. The expected frame
                // is built from that stored level, so rounding cannot make the two differ.
                Rig.touch(horizontal, MotionEvent.ACTION_DOWN, 0, 5);
                Rig.touch(horizontal, MotionEvent.ACTION_MOVE, half, 5);
                float level = ControlManager.getInstance().getFloat(20);
                assertEquals(0.5f, level, 0.02f);
                assertEquals(analogFrame(20, level), Rig.hex(Rig.read(c, 9)));
                // The slider's second ImageView is expected to widen to the drag distance. The
                // label is expected to move right by the same amount and show the whole
                // percentage, 50 for 0.5.
                assertEquals(half, Rig.views(horizontal, ImageView.class).get(1).getLayoutParams().width);
                assertEquals(labelX + half, ((AbsoluteLayout.LayoutParams) label.getLayoutParams()).x);
                assertTrue(PanelHost.texts(label).contains(String.valueOf((int) (level * 100))));
                // Releasing is expected to send the same frame again.
                Rig.touch(horizontal, MotionEvent.ACTION_UP, half, 5);
                assertEquals(analogFrame(20, level), Rig.hex(Rig.read(c, 9)));

                SwitchView vertical = sliders.get(1);
                int height = vertical.getHeight();
                // A vertical slider counts from its bottom, so dragging from the bottom edge to a
                // quarter of the height gives 0.75.
                Rig.touch(vertical, MotionEvent.ACTION_DOWN, 5, height);
                Rig.touch(vertical, MotionEvent.ACTION_MOVE, 5, height / 4);
                level = ControlManager.getInstance().getFloat(21);
                assertEquals(0.75f, level, 0.02f);
                assertEquals(analogFrame(21, level), Rig.hex(Rig.read(c, 9)));

                SwitchView knob = sliders.get(2);
                Rig.touch(knob, MotionEvent.ACTION_DOWN, 0, 5);
                Rig.touch(knob, MotionEvent.ACTION_MOVE, knob.getWidth() / 2, 5);
                level = ControlManager.getInstance().getFloat(22);
                assertEquals(0.5f, level, 0.05f);
                assertEquals(analogFrame(22, level), Rig.hex(Rig.read(c, 9)));

                // The Home gauge is expected to show the stored half level: filled at a quarter of
                // its width and bare at three quarters.
                activity.showScreen("Home");
                Rig.idle(50);
                AnalogBarView gauge = Rig.views(PanelHost.content(activity), AnalogBarView.class).get(0);
                assertEquals(FILL, pixel(gauge, 0.25f));
                assertEquals(BASE, pixel(gauge, 0.75f));
            }
        }
    }

    @Test
    public void aVerticalGaugeFillsHalfItsHeightAtHalfOnAPanelScaledUnevenly() throws Exception {
        HttpServer server = PanelHost.serve(PanelHost.panel("gauge"));
        try {
            PanelHost.settings(Map.of("gui_url", PanelHost.address(server), "reloadGUI", true, "gui_adaptive_list", "full"));
            XpanelActivity activity = PanelHost.start();
            assertTrue(PanelHost.waitFor(20, () -> PanelHost.content(activity) instanceof PageView));
            AnalogBarView gauge = Rig.views(PanelHost.content(activity), AnalogBarView.class).get(0);
            // Half a level should fill the vertical gauge from the bottom, so just below the
            // middle is FILL and just above is BASE, even on an unevenly scaled panel.
            ControlManager.getInstance().processCommand("a20=50");
            Rig.idle(50);
            assertEquals(BASE, pixel(gauge, 0.5f, 0.45f));
            assertEquals(FILL, pixel(gauge, 0.5f, 0.55f));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void feedbackFramesSetButtonsSlidersGaugesTextsAndFlipPages() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            View page = PanelHost.content(activity);
            try (Socket c = rig.controller.accept()) {
                Rig.read(c, 8);
                OutputStream out = c.getOutputStream();
                ButtonView light = Rig.withText(page, ButtonView.class, "Light");

                // The first frame is expected to switch Light on, showing Lit, with isActive(10)
                // confirming it. The second switches it back.
                out.write(Rig.bytes("FFFE030A0000"));
                assertTrue(PanelHost.waitFor(5, () -> PanelHost.texts(light).contains("Lit")));
                assertTrue(ControlManager.getInstance().isActive(10));
                out.write(Rig.bytes("FFFE030A0080"));
                assertTrue(PanelHost.waitFor(5, () -> PanelHost.texts(light).contains("Light")));

                // This frame is expected to bring level 20 to about half; the slider, within a
                // pixel, and the gauge follow it.
                out.write(Rig.bytes("FFFE04FB03FF7F"));
                assertTrue(PanelHost.waitFor(5, () -> ControlManager.getInstance().getFloat(20) > 0.49f));
                SwitchView slider = Rig.views(page, SwitchView.class).get(0);
                assertEquals(slider.getWidth() / 2, Rig.views(slider, ImageView.class).get(1).getLayoutParams().width, 1);
                AnalogBarView gauge = Rig.views(page, AnalogBarView.class).get(0);
                assertEquals(FILL, pixel(gauge, 0.25f));
                assertEquals(BASE, pixel(gauge, 0.75f));

                // The frame is split after three bytes, with a flush and a pause, so it arrives in
                // two reads that must be joined before the text shows.
                byte[] text = serial(4, "你好");
                out.write(text, 0, 3);
                out.flush();
                Thread.sleep(100);
                out.write(text, 3, text.length - 3);
                assertTrue(PanelHost.waitFor(5, () -> PanelHost.texts(page).contains("你好")));

                // Message code 4 hands text straight to the frame handler. This text has non-hex
                // characters and ends in a partial frame, and the valid frame after it must still
                // show.
                Message bad = activity.updateHandler.obtainMessage(4, "FFFE03ZZ0000FFFE03");
                bad.sendToTarget();
                out.write(serial(4, "again"));
                assertTrue(PanelHost.waitFor(5, () -> PanelHost.texts(page).contains("again")));

                // Stray bytes before a frame must not stop the page-flip frame from showing the
                // second page.
                out.write(Rig.bytes("0D0A"));
                out.write(Rig.bytes("FFFE03020000"));
                assertTrue(PanelHost.waitFor(5, () -> PanelHost.texts(PanelHost.content(activity)).contains("Second page")));
            }
        }
    }

    @Test
    public void textsShowTheirThemeColourTheDateTheWeekdayAndTheClock() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            assertEquals(Color.argb(200, 255, 255, 0), Rig.withText(PanelHost.content(activity), TextView.class, "Welcome").getCurrentTextColor());
            List<String> texts = PanelHost.texts(PanelHost.content(activity));
            // The date and weekday are matched by pattern because their values depend on the day.
            // The clock is given up to five seconds to appear.
            assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d{4}年\\d{1,2}月\\d{1,2}日")));
            assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("星期[一二三四五六天]")));
            assertTrue(PanelHost.waitFor(5, () -> PanelHost.texts(PanelHost.content(activity)).stream()
                    .anyMatch(t -> t.matches("\\d\\d:\\d\\d:\\d\\d"))));
        }
    }

    @Test
    public void imagesShowAPanelFileAnotherNamedBySerialOrAnHttpUrl() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            UrlImageView image = Rig.views(PanelHost.content(activity), UrlImageView.class).get(0);
            // The image starts with the colour that the URL for logo.png also gives. Serial text
            // on join 5 swaps in the panel file alt.png, then loads logo.png over HTTP.
            assertEquals(Color.rgb(220, 120, 20), imagePixel(image));
            try (Socket c = rig.controller.accept()) {
                Rig.read(c, 8);
                c.getOutputStream().write(serial(5, "alt.png"));
                assertTrue(PanelHost.waitFor(5, () -> imagePixel(image) == Color.rgb(20, 120, 220)));
                c.getOutputStream().write(serial(5, "http://" + PanelHost.address(rig.panel) + "/logo.png"));
                assertTrue(PanelHost.waitFor(5, () -> imagePixel(image) == Color.rgb(220, 120, 20)));
                // Text with words before the URL is expected to leave the image without a bitmap.
                c.getOutputStream().write(serial(5, "see http://" + PanelHost.address(rig.panel) + "/alt.png"));
                assertTrue(PanelHost.waitFor(5, () -> ((BitmapDrawable) image.getDrawable()).getBitmap() == null));
            }
        }
    }

    @Test
    public void videoPlaysWithItsPageSwitchesBySerialShowsErrorsAndStopsWithThePage() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            VideoView video = Rig.views(PanelHost.content(activity), VideoView.class).get(0);
            // The video's progress bar is expected to be hidden before anything plays.
            assertEquals(View.GONE, Rig.views(video, android.widget.ProgressBar.class).get(0).getVisibility());
            try (Socket c = rig.controller.accept()) {
                Rig.read(c, 8);
                // A missing file is expected to raise an alert whose message names the path.
                c.getOutputStream().write(serial(7, "/missing.mp4"));
                assertTrue(PanelHost.waitFor(5, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("无法播放：/missing.mp4", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            }
            // A URL on join 7 is expected to set the video's vlc field, read by reflection, and
            // showing another page to clear it.
            ControlManager.getInstance().processCommand("s7=http://localhost/other");
            assertNotNull(Rig.field(video, "vlc"));
            ControlManager.getInstance().showPage("Second");
            assertNull(Rig.field(video, "vlc"));
        }
    }

    @Test
    public void subpagesShowAndHideWithTheirTimersAndListsHoldTheirSubpages() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            View page = PanelHost.content(activity);
            assertEquals(2, Rig.views(Rig.views(page, ScrollListView.class).get(0), PageLayout.class).size());
            assertEquals(2, Rig.views(Rig.views(page, ItemStrip.class).get(0), PageLayout.class).size());
            assertTrue(!PanelHost.texts(page).contains("Menu"));
            try (Socket amp = rig.amp.accept(); Socket c = rig.controller.accept()) {
                Rig.read(c, 8);
                // Showing the Menu subpage is expected to start its timer, which sends MUTE twice
                // to the amp.
                c.getOutputStream().write(Rig.bytes("FFFE031E0000"));
                assertTrue(PanelHost.waitFor(5, () -> PanelHost.texts(page).contains("Menu")));
                assertEquals("MUTEMUTE", new String(Rig.read(amp, 8)));
                c.getOutputStream().write(Rig.bytes("FFFE031E0000"));
                Rig.idle(60);

                // After the hide frame, bytes already received are skipped. 400 ms with nothing
                // new shows the subpage's timer stopped with it.
                c.getOutputStream().write(Rig.bytes("FFFE031E0080"));
                assertTrue(PanelHost.waitFor(5, () -> !PanelHost.texts(page).contains("Menu")));
                Thread.sleep(300);
                amp.getInputStream().skip(amp.getInputStream().available());
                Thread.sleep(400);
                assertEquals(0, amp.getInputStream().available());
            }
        }
    }
}
