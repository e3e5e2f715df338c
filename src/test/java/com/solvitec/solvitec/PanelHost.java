package com.solvitec.solvitec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

/**
 * Serves a panel folder on loopback the way the panel server does (the design at the folder URL,
 * its files by name) and starts XpanelActivity with the settings a user types in Settings.
 */
final class PanelHost {

    /** The last app started, as Android drives it. */
    static ActivityController<XpanelActivity> controller;

    static HttpServer serve(File dir) throws Exception {
        return serve(dir, Map.of());
    }

    /** Serves dir; each {{name}} in the design is replaced by its value from vars. */
    static HttpServer serve(File dir, Map<String, ?> vars) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            File file = new File(dir, name.isEmpty() ? "index.html" : name);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (name.isEmpty()) {
                String design = new String(body, StandardCharsets.UTF_8);
                for (Map.Entry<String, ?> e : vars.entrySet()) {
                    design = design.replace("{{" + e.getKey() + "}}", String.valueOf(e.getValue()));
                }
                body = design.getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String address(HttpServer server) {
        return "localhost:" + server.getAddress().getPort();
    }

    static File panel(String name) {
        return new File("src/test/resources/" + name);
    }

    /** Stores the settings, as Settings does, in the app's preferences. */
    static void settings(Map<String, ?> values) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.Xpanel_Pro.prefs", Context.MODE_PRIVATE).edit();
        values.forEach((k, v) -> {
            if (v instanceof Boolean) {
                editor.putBoolean(k, (Boolean) v);
            } else {
                editor.putString(k, String.valueOf(v));
            }
        });
        editor.commit();
    }

    /** Starts the app as a new process would, with a new ControlManager. */
    static XpanelActivity start() {
        stop();
        try {
            Field instance = ControlManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        controller = Robolectric.buildActivity(XpanelActivity.class);
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return controller.setup().get();
    }

    /**
     * Ends the controller links, systems and timers of the app started last with its own clearAll,
     * so that none of them reaches a later app in this JVM (the activity is not destroyed, since
     * onDestroy ends the JVM).
     */
    static void stop() {
        if (controller != null && controller.get().loaded) {
            controller.get().clearAll();
        }
        controller = null;
    }

    /** Runs the main looper (four times faster than real time) until the condition holds or the seconds run out. */
    static boolean waitFor(double seconds, BooleanSupplier condition) {
        long end = java.time.Instant.now().toEpochMilli() + (long) (seconds * 1000);
        while (java.time.Instant.now().toEpochMilli() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static View content(XpanelActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The texts of the visible TextViews under a view, in drawing order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private PanelHost() {
    }
}
