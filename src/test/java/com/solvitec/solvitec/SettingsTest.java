package com.solvitec.solvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixranix.BootReceiver;
import com.player.ButtonView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, the menu, the local start, orientation, boot, the licence and the debug messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @After
    public void endTheApp() {
        PanelHost.stop();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.Xpanel_Pro.prefs", Context.MODE_PRIVATE);
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String title() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    static int canvasHeight(XpanelActivity activity) {
        return ((ViewGroup) PanelHost.content(activity)).getChildAt(0).getLayoutParams().height;
    }

    /** Types a value into a preference as its dialog does. */
    static void type(Preference preference, String value) {
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue(value);
            } else {
                ((EditTextPreference) preference).setText(value);
            }
        }
    }

    static void tilt(XpanelActivity activity, float x, float y) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, 0}).build());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void settingsShowTheStoredValuesAndAChangeIsUsedByTheNextLoad() throws Exception {
        try (Rig rig = new Rig()) {
            Map<String, Object> settings = new HashMap<>();
            settings.put("gui_url", "localhost:1");
            settings.put("lincense", "abc");
            settings.put("gui_adaptive_list", "full");
            PanelHost.settings(settings);
            XpanelActivity activity = PanelHost.start();
            PanelHost.waitFor(5, () -> ShadowAlertDialog.getLatestAlertDialog() != null);

            shadowOf(activity).clickMenuItem(Menu.FIRST);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
            Settings screen = Robolectric.buildActivity(Settings.class, intent).setup().get();
            assertEquals("localhost:1", screen.findPreference("gui_url").getSummary().toString());
            assertEquals("全屏", screen.findPreference("gui_adaptive_list").getSummary().toString());
            assertEquals("abc", screen.findPreference("lincense").getSummary().toString());
            assertEquals("NO", screen.findPreference("registration").getSummary().toString());
            assertEquals(activity.getUuid(), screen.findPreference("uuid").getSummary().toString());

            type(screen.findPreference("gui_url"), PanelHost.address(rig.panel));
            assertEquals(PanelHost.address(rig.panel), screen.findPreference("gui_url").getSummary().toString());
            assertEquals(PanelHost.address(rig.panel), prefs().getString("gui_url", ""));
            prefs().edit().putBoolean("reloadGUI", true).commit();

            shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
            assertTrue(PanelHost.waitFor(20, () -> PanelHost.content(activity) instanceof com.player.PageView));
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            assertEquals(screenHeight, canvasHeight(activity));
            assertEquals("NO", prefs().getString("registration", ""));

            type(screen.findPreference("gui_adaptive_list"), "auto");
            assertEquals("自动适应", screen.findPreference("gui_adaptive_list").getSummary().toString());
            shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
            assertTrue(PanelHost.waitFor(20, () -> PanelHost.content(activity) instanceof com.player.PageView));
            assertTrue(canvasHeight(activity) < screenHeight);
        }
    }

    @Test
    public void theMenuReloadsAndShowsTheResolutionAndTheBackKeyAndAShakeWork() throws Exception {
        PanelHost.settings(Map.of("gui_url", "", "reloadGUI", false));
        XpanelActivity activity = PanelHost.start();
        assertNull(shadowOf(activity).getOptionsMenu());
        PanelHost.waitFor(0.2, () -> false);
        PanelHost.controller.pause();
        tilt(activity, 0, 0);
        Rig.idle(60);
        tilt(activity, 30, 30);
        assertNull(shadowOf(activity).getOptionsMenu());
        PanelHost.controller.resume();
        tilt(activity, 0, 0);
        Rig.idle(60);
        tilt(activity, 30, 30);
        assertNotNull(shadowOf(activity).getOptionsMenu());

        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        assertEquals("请点击MENU,选择设置->下载项打上勾", message());
        shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals("Width:" + metrics.widthPixels + "    Hight:" + metrics.heightPixels, message());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("进入设置页面或者退出软件", message());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Rig.idle(10);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Rig.idle(10);
        assertTrue(activity.isFinishing());

    }

    @Test
    public void aLocalStartLoadsThePanelDownloadedBeforeOrSaysThereIsNone() throws Exception {
        PanelHost.settings(Map.of("reloadGUI", false));
        PanelHost.start();
        assertEquals("没有工程", title());

        PanelHost.settings(Map.of("gui_url", "localhost:1", "reloadGUI", true));
        PanelHost.start();
        assertTrue(PanelHost.waitFor(10, () -> "下载失败".equals(title())));
        assertEquals("无法连接服务器:localhost:1/", message());

        try (ServerSocket reset = new ServerSocket(0, 5, InetAddress.getByName("localhost"))) {
            Thread answers = new Thread(() -> {
                try {
                    // The probe is answered, then the design is cut off by a reset.
                    for (String body : new String[] {"", "<xpanel><pages>"}) {
                        Socket s = reset.accept();
                        s.getInputStream().read(new byte[4096]);
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + 1000 * body.length() + "\r\n\r\n" + body).getBytes());
                        Thread.sleep(200);
                        s.setSoLinger(true, 0);
                        s.close();
                    }
                } catch (Exception e) {
                    // the test has ended
                }
            });
            answers.setDaemon(true);
            answers.start();
            String address = "localhost:" + reset.getLocalPort();
            PanelHost.settings(Map.of("gui_url", address));
            PanelHost.start();
            assertTrue(PanelHost.waitFor(10, () -> message().equals("无法连接服务器:" + address + "/")));
        }

        File broken = Files.createTempDirectory("broken").toFile();
        Files.writeString(new File(broken, "index.html").toPath(), "<xpanel>");
        HttpServer server = PanelHost.serve(broken);
        PanelHost.settings(Map.of("gui_url", PanelHost.address(server)));
        PanelHost.start();
        assertTrue(PanelHost.waitFor(10, () -> message().startsWith("工程文件错误:")));
        server.stop(0);
        AlertDialog failed = dialog();
        PanelHost.settings(Map.of("reloadGUI", false));
        PanelHost.start();
        assertTrue(PanelHost.waitFor(10, () -> ShadowAlertDialog.getLatestAlertDialog() != failed));
        assertTrue(message().startsWith("工程文件错误:"));

        try (Rig rig = new Rig()) {
            rig.start();
        }
        PanelHost.settings(Map.of("reloadGUI", false));
        XpanelActivity local = PanelHost.start();
        assertTrue(new File(local.guiFilePath).isFile());
        assertTrue(PanelHost.waitFor(10, () -> PanelHost.texts(PanelHost.content(local)).contains("Welcome")));
    }

    @Test
    public void aPageShowsTheWidgetsOfTheOrientationAndTheScreenTurnsOnceItIsShown() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            View portrait = PanelHost.content(activity);

            RuntimeEnvironment.setQualifiers("+land");
            PanelHost.controller.configurationChange();
            assertTrue(PanelHost.texts(PanelHost.content(activity)).contains("Landscape"));
            RuntimeEnvironment.setQualifiers("+port");
            PanelHost.controller.configurationChange();
            assertSame(portrait, PanelHost.content(activity));
            try (Socket c = rig.controller.accept()) {
                Rig.read(c, 8);
                c.getOutputStream().write(Rig.bytes("FFFE031E0000"));
                assertTrue(PanelHost.waitFor(5, () -> PanelHost.texts(portrait).contains("Menu")));
            }

            tilt(activity, -9.8f, 0);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            tilt(activity, 0, 9.8f);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

            RuntimeEnvironment.setQualifiers("+land");
            PanelHost.controller.configurationChange();
            ControlManager.getInstance().showPage("Second");
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        }
    }

    @Test
    public void bootStartsTheAppOnlyWhenSetTo() {
        Context app = RuntimeEnvironment.getApplication();
        PanelHost.settings(Map.of("reloadAssets", false));
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PanelHost.settings(Map.of("reloadAssets", true));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)).isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Rig.idle(10);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(XpanelActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anUnregisteredDeviceSendsNothingAndSaysSoOnAPageSwitchOrHighlight() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            assertEquals("NO", prefs().getString("registration", ""));
            String title = activity.getString(R.string.title);
            try (Socket c = rig.controller.accept()) {
                Rig.read(c, 8);
                ButtonView light = Rig.withText(PanelHost.content(activity), ButtonView.class, "Light");
                Rig.touch(light, MotionEvent.ACTION_DOWN, 5, 5);
                Rig.idle(60);
                Rig.touch(light, MotionEvent.ACTION_UP, 5, 5);
                assertEquals(title, title());
                assertEquals(activity.getString(R.string.content), message());
                dialog().dismiss();
                Thread.sleep(100);
                assertEquals(0, c.getInputStream().available());
                assertFalse(PanelHost.texts(PanelHost.content(activity)).contains("Light on"));

                c.getOutputStream().write(Rig.bytes("FFFE031E0000"));
                assertTrue(PanelHost.waitFor(5, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
                assertEquals(title, title());
            }
        }
    }

    @Test
    public void debugSettingsShowEachSentCommandAndEachLuaResult() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start(Map.of("system_debug", true, "lua_debug", true));
            ControlManager.getInstance().processCommand("send_command amp:'HI'");
            assertEquals("SYSTEM:amp\nCOMMAND:'HI'", ShadowToast.getTextOfLatestToast());
            SystemsTest.loadScript(activity);
            activity.updateHandler.obtainMessage(5, "ok").sendToTarget();
            Rig.idle(10);
            assertEquals("Name:Feedback\nReturn:s4=ok", ShadowToast.getTextOfLatestToast());
        }
    }
}
