/*
 * Exercises the panel's control systems end to end under Robolectric. A Rig, or an HTTP server
 * built in the test, serves the panel and the sockets its systems connect to. Each test drives the
 * app through touches, ControlManager commands and handler messages, then checks the bytes
 * arriving on those sockets and the texts on the current screen. The static helpers poll socket
 * state, search the screen's texts, prime the Lua script and turn datagrams into hex. The
 * ControlManager singleton and the running app outlive a test, so the app is stopped after every
 * one.
 */
package com.solvitec.solvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.player.ButtonView;
import com.player.SwitchView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The panel's own systems, its Lua script, commands, macros and timers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemsTest {

    /**
     * Runs even after a failing test, so one test's panel, systems and timers cannot reach the
     * next.
     */
    @After
    public void endTheApp() {
        PanelHost.stop();
    }

    /**
     * Serves as a polling condition: an IOException gives -1, so the wait's condition stays false
     * instead of throwing.
     */
    static int available(Socket socket) {
        try {
            return socket.getInputStream().available();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The texts come back as a List, so contains matches whole strings only.
     */
    static boolean shows(XpanelActivity activity, String text) {
        return PanelHost.texts(PanelHost.content(activity)).contains(text);
    }

    /** The script loads with the first event, which it does not see. */
    static void loadScript(XpanelActivity activity) {
        // The throwaway event is message code 5 with an empty text. The short idle lets the
        // handler run it before the test sends the events it checks.
        activity.updateHandler.obtainMessage(5, "").sendToTarget();
        Rig.idle(10);
    }

    /**
     * Blocks until one datagram arrives, or throws SocketTimeoutException once a timeout is set on
     * rig.udp. At most 64 bytes are kept, and only the received length is turned to hex, so the
     * bytes 01 02 give "0102".
     */
    static String receive(Rig rig) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        rig.udp.receive(packet);
        return Rig.hex(Arrays.copyOf(packet.getData(), packet.getLength()));
    }

    @Test
    public void aHeartbeatSystemGoesOnlineOnItsReplyAndOfflineAfterThreeUnansweredThenReconnects() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            loadScript(activity);
            try (Socket tv = rig.tv.accept()) {
                // Waiting for four readable bytes first means the read gets a whole PING.
                assertTrue(PanelHost.waitFor(10, () -> available(tv) >= 4));
                assertEquals("PING", new String(Rig.read(tv, 4)));
                tv.getOutputStream().write("PONG".getBytes());
                assertTrue(PanelHost.waitFor(5, () -> shows(activity, "tv online")));

                // No more replies are sent, so within 30 seconds the system should be marked
                // offline after exactly three unanswered PINGs, read back as 12 bytes.
                assertTrue(PanelHost.waitFor(30, () -> shows(activity, "tv offline")));
                assertEquals("PINGPINGPING", new String(Rig.read(tv, 12)));
                // Going offline is expected to be followed by a fresh connect on the same server
                // socket.
                try (Socket again = rig.tv.accept()) {
                    assertTrue(again.isConnected());
                }
            }
        }
    }

    @Test
    public void eachHeartbeatSystemCountsItsOwnUnansweredHeartbeatsAndWaitsForAConnectOnceItFails() throws Exception {
        InetAddress loopback = InetAddress.getByName("localhost");
        // Port 0 picks free loopback ports. The 10-second accept timeout makes a missing connect
        // fail the test instead of hanging it.
        try (ServerSocket live = new ServerSocket(0, 5, loopback); ServerSocket quiet = new ServerSocket(0, 5, loopback)) {
            live.setSoTimeout(10000);
            quiet.setSoTimeout(10000);
            HttpServer server = PanelHost.serve(PanelHost.panel("heartbeat"),
                    Map.of("live", live.getLocalPort(), "quiet", quiet.getLocalPort()));
            PanelHost.settings(Map.of("gui_url", PanelHost.address(server), "reloadGUI", true));
            XpanelActivity activity = PanelHost.start();
            assertTrue(PanelHost.waitFor(20, () -> PanelHost.content(activity) instanceof com.player.PageView));
            loadScript(activity);
            // StringBuffer is synchronized, which matters because the reply thread appends while
            // the test thread reads.
            StringBuffer received = new StringBuffer();
            try (Socket answering = live.accept(); Socket silent = quiet.accept()) {
                // Answers every read that is exactly PING with PONG, which keeps live online. The
                // loop ends at end of stream, or with an IOException once the socket closes; as a
                // daemon thread it cannot keep the JVM alive.
                Thread replies = new Thread(() -> {
                    byte[] buffer = new byte[64];
                    try {
                        for (int n; (n = answering.getInputStream().read(buffer)) > 0; ) {
                            String data = new String(buffer, 0, n);
                            received.append(data);
                            if (data.equals("PING")) {
                                answering.getOutputStream().write("PONG".getBytes());
                            }
                        }
                    } catch (IOException e) {
                        // the test has ended
                    }
                });
                replies.setDaemon(true);
                replies.start();

                // quiet never answers, so it is expected to go offline after three PINGs, then
                // have its socket closed by the panel (read returns -1), then connect again.
                assertTrue(PanelHost.waitFor(30, () -> shows(activity, "quiet offline 1")));
                assertEquals("PINGPINGPING", new String(Rig.read(silent, 12)));
                assertEquals(-1, silent.getInputStream().read());
                try (Socket again = quiet.accept()) {
                    assertTrue(again.isConnected());
                }
                // With the system gone, its heartbeat fails once and then waits for a connect.
                quiet.close();
                assertTrue(PanelHost.waitFor(10, () -> shows(activity, "quiet offline 2")));
                // Four more seconds with no change show that failures stop counting against quiet,
                // while live, answered all along, never goes offline.
                Rig.idle(4000);
                assertTrue(shows(activity, "quiet offline 2"));
                assertFalse(shows(activity, "live offline"));
                // live still carries commands; the reply thread records the ON it receives.
                ControlManager.getInstance().processCommand("send_command live:'ON'");
                assertTrue(PanelHost.waitFor(5, () -> received.toString().endsWith("ON")));
            } finally {
                server.stop(0);
            }
        }
    }

    @Test
    public void tcpUdpAndHttpSystemsSendCommandsAndHandTheirDataToLua() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            loadScript(activity);
            ControlManager commands = ControlManager.getInstance();
            try (Socket amp = rig.amp.accept()) {
                // $0D becomes the single byte 0x0D, so six bytes are expected: HELLO and a
                // carriage return.
                commands.processCommand("send_command amp:'HELLO'$0D");
                assertEquals("HELLO\r", new String(Rig.read(amp, 6)));
                amp.getOutputStream().write("hello".getBytes());
                assertTrue(PanelHost.waitFor(5, () -> shows(activity, "amp:hello")));
            }

            // Each $ pair becomes one byte, so the datagram is 01 02.
            commands.processCommand("send_command udp:$01$02");
            assertEquals("0102", receive(rig));
            byte[] level = "LEVEL".getBytes();
            try (java.net.DatagramSocket device = new java.net.DatagramSocket()) {
                // The script is expected to answer this LEVEL datagram by setting level 20 to
                // 0.25.
                device.send(new DatagramPacket(level, level.length, InetAddress.getByName("localhost"), rig.origin));
            }
            assertTrue(PanelHost.waitFor(5, () -> commands.getFloat(20) == 0.25f));

            // The quoted text becomes the request path with a leading slash. The web reply is
            // expected to make Lua show ready.
            commands.processCommand("send_command web:'status?x=1'");
            assertEquals("/status?x=1", rig.webRequests.get(0));
            assertTrue(PanelHost.waitFor(5, () -> shows(activity, "ready")));
        }
    }

    @Test
    public void aButtonsCommandReachesItsSystemAndItsJsOnRelease() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            try (Socket amp = rig.amp.accept()) {
                ButtonView mute = Rig.withText(PanelHost.content(activity), ButtonView.class, "Mute");
                // Waits until the amp system's ProtocolThread is running, then 200 ms more, before
                // pressing.
                assertTrue(PanelHost.waitFor(5, () -> ((com.net.link.ProtocolThread) ControlManager.getInstance().getSystem("amp")).isRunning()));
                Thread.sleep(200);
                // A press is expected to send MUTE and the release UNMUTE, read as six bytes.
                Rig.touch(mute, MotionEvent.ACTION_DOWN, 5, 5);
                Rig.idle(60);
                assertEquals("MUTE", new String(Rig.read(amp, 4)));
                Rig.touch(mute, MotionEvent.ACTION_UP, 5, 5);
                assertEquals("UNMUTE", new String(Rig.read(amp, 6)));
            }
        }
    }

    @Test
    public void luaTurnsButtonAndLevelEventsIntoCommands() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            loadScript(activity);
            View page = PanelHost.content(activity);
            ButtonView scene = Rig.withText(page, ButtonView.class, "Scene");
            Rig.touch(scene, MotionEvent.ACTION_DOWN, 5, 5);
            Rig.idle(60);
            assertTrue(shows(activity, "scene pressed"));

            SwitchView slider = Rig.views(page, SwitchView.class).get(0);
            // Dragging from the left edge to the full width sets level 20 to its top, which Lua
            // shows as 100.
            Rig.touch(slider, MotionEvent.ACTION_DOWN, 0, 5);
            Rig.touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth(), 5);
            assertTrue(shows(activity, "level 20=100"));
        }
    }

    @Test
    public void delayedStepsRunAfterTheirTimesUnlessStoppedAndAssignmentsUpdateThePanel() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            loadScript(activity);
            ControlManager commands = ControlManager.getInstance();

            // The steps macro shows step one within 150 ms. Stop:steps then keeps later steps from
            // showing over the next 400 ms.
            commands.processCommand("Delay:steps;");
            Rig.idle(150);
            assertTrue(shows(activity, "step one"));
            commands.processCommand("Stop:steps;");
            Rig.idle(400);
            assertTrue(shows(activity, "step one"));

            // Left unstopped, the macro reaches step two within 450 ms.
            commands.processCommand("Delay:steps;");
            Rig.idle(450);
            assertTrue(shows(activity, "step two"));
            commands.processCommand("s4=none");
            // Both lines of one command string run in order, so the Stop cancels the Delay and no
            // step replaces the text none.
            commands.processCommand("Delay:steps;\nStop:steps;");
            Rig.idle(450);
            assertTrue(shows(activity, "none"));

            // Comma-separated assignments set a digital, an analog and a text join in one command.
            // a20=50 is read back as 0.5, a percentage turned into a fraction.
            commands.processCommand("d12=1,a20=50,s4=assigned");
            assertTrue(shows(activity, "Power on"));
            assertEquals(0.5f, commands.getFloat(20), 0.001f);
            assertTrue(shows(activity, "assigned"));
            commands.processCommand("p2=1");
            assertTrue(shows(activity, "Second page"));
        }
    }

    @Test
    public void pageTimersRepeatTheirCommandAndMacroAndLongPressPlaysTheButtonsMacro() throws Exception {
        try (Rig rig = new Rig()) {
            XpanelActivity activity = rig.start();
            ControlManager.getInstance().setEnabled(true);
            Set<String> seen = new HashSet<>();
            // The start page's timers are expected to repeat only 0102 and 03 across six
            // datagrams.
            for (int i = 0; i < 6; i++) {
                seen.add(receive(rig));
            }
            assertEquals(Set.of("0102", "03"), seen);

            ButtonView power = Rig.withText(PanelHost.content(activity), ButtonView.class, "Power");
            Rig.touch(power, MotionEvent.ACTION_DOWN, 5, 5);
            Rig.idle(60);
            seen.clear();
            // Holding Power is a long press. Its macro should send 04 within eight datagrams while
            // the page timers keep sending.
            for (int i = 0; i < 8 && !seen.contains("04"); i++) {
                seen.add(receive(rig));
            }
            Rig.touch(power, MotionEvent.ACTION_UP, 5, 5);
            assertTrue(seen.contains("04"));

            // After switching pages, datagrams are drained with a 300 ms timeout until none
            // arrive. Then 600 ms of silence shows the first page's timer stopped.
            ControlManager.getInstance().showPage("Second");
            Thread.sleep(300);
            rig.udp.setSoTimeout(300);
            while (true) {
                try {
                    receive(rig);
                } catch (java.net.SocketTimeoutException e) {
                    break;
                }
            }
            rig.udp.setSoTimeout(600);
            try {
                receive(rig);
                throw new AssertionError("the page timer went on after its page stopped");
            } catch (java.net.SocketTimeoutException expected) {
            }
        }
    }
}
