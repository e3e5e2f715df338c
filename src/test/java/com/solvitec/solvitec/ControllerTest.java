package com.solvitec.solvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;

import com.player.ButtonView;

import java.io.InputStream;
import java.net.Socket;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The central controller over TCP: connection and buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControllerTest {

    static final String GREETING = "1B43DD0D0A201F80";

    @After
    public void endTheApp() {
        PanelHost.stop();
    }

    @Test
    public void connectsToEachControllerGreetsAndReconnectsAfterADrop() throws Exception {
        try (Rig rig = new Rig()) {
            String port = String.valueOf(rig.controller.getLocalPort());
            rig.start(Map.of("ip_address", "localhost,localhost", "port", port + "," + port));
            Socket first = rig.controller.accept();
            try (Socket second = rig.controller.accept()) {
                assertEquals(GREETING, Rig.hex(Rig.read(first, 8)));
                assertEquals(GREETING, Rig.hex(Rig.read(second, 8)));
                first.close();
                try (Socket again = rig.controller.accept()) {
                    assertEquals(GREETING, Rig.hex(Rig.read(again, 8)));
                }
            }
        }
    }

    @Test
    public void withoutAnAddressConnectsToThePanelsHostname() throws Exception {
        try (Rig rig = new Rig()) {
            rig.start(Map.of("ip_address", "", "port", ""));
            try (Socket c = rig.controller.accept()) {
                assertEquals(GREETING, Rig.hex(Rig.read(c, 8)));
            }
        }
    }

    @Test
    public void aButtonSendsOnAndOffRunsItsCommandPlaysItsSoundAndFlips() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            try (Socket c = rig.controller.accept()) {
                Rig.read(c, 8);
                ButtonView light = Rig.withText(PanelHost.content(activity), ButtonView.class, "Light");

                Rig.touch(light, MotionEvent.ACTION_DOWN, 5, 5);
                Rig.idle(60);
                assertEquals("1B43DD0D0A0A0080", Rig.hex(Rig.read(c, 8)));
                assertTrue(PanelHost.texts(light).contains("Lit"));
                assertTrue(PanelHost.texts(PanelHost.content(activity)).contains("Light on"));
                SoundPool sounds = (SoundPool) Rig.field(activity, "soundPool");
                assertTrue(shadowOf(sounds).wasPathPlayed(activity.rootDir + "click.wav"));

                Rig.touch(light, MotionEvent.ACTION_UP, 5, 5);
                assertEquals("1B43DD0D0A0A0000", Rig.hex(Rig.read(c, 8)));
                assertEquals("Light", Rig.views(light, android.widget.TextView.class).get(0).getText().toString());
                assertTrue(PanelHost.texts(PanelHost.content(activity)).contains("Second page"));
            }
        }
    }

    @Test
    public void aToggleButtonKeepsItsStateAndPlaysItsMacro() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            ButtonView scene = Rig.withText(PanelHost.content(activity), ButtonView.class, "Scene");

            Rig.touch(scene, MotionEvent.ACTION_DOWN, 5, 5);
            Rig.idle(60);
            Rig.touch(scene, MotionEvent.ACTION_UP, 5, 5);
            assertTrue(PanelHost.texts(scene).contains("Scene on"));
            assertTrue(ControlManager.getInstance().isActive(11));
            Rig.idle(150);
            assertTrue(PanelHost.texts(PanelHost.content(activity)).contains("Light on"));
            assertEquals(0.5f, ControlManager.getInstance().getFloat(20), 0.001f);

            Rig.touch(scene, MotionEvent.ACTION_DOWN, 5, 5);
            Rig.idle(60);
            Rig.touch(scene, MotionEvent.ACTION_UP, 5, 5);
            assertTrue(PanelHost.texts(scene).contains("Scene"));
            assertTrue(!ControlManager.getInstance().isActive(11));
        }
    }

    @Test
    public void aButtonWithRepeatDelaySendsItsCommandWhileHeld() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            try (Socket tv = rig.tv.accept()) {
                assertTrue(PanelHost.waitFor(5, () -> ((com.net.link.TcpConnection) ControlManager.getInstance().getSystem("tv")).send(new byte[0])));
                ButtonView power = Rig.withText(PanelHost.content(activity), ButtonView.class, "Power");
                Rig.touch(power, MotionEvent.ACTION_DOWN, 5, 5);
                Rig.idle(60);
                Thread.sleep(450);
                Rig.touch(power, MotionEvent.ACTION_UP, 5, 5);
                Thread.sleep(100);
                InputStream in = tv.getInputStream();
                String sent = new String(Rig.read(tv, in.available()));
                assertTrue(sent, sent.startsWith("ON\rOFFON\r"));
                Thread.sleep(300);
                assertEquals(0, in.available());

                Rig.touch(power, MotionEvent.ACTION_DOWN, 5, 5);
                Rig.idle(60);
                Rig.touch(power, MotionEvent.ACTION_CANCEL, 5, 5);
                Thread.sleep(100);
                in.skip(in.available());
                Thread.sleep(300);
                assertEquals(0, in.available());
            }
        }
    }
}
