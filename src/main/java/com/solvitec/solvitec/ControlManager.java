/*
 * Central singleton that connects a UI panel, named remote systems and a Lua script. It keeps
 * per-port digital, analog and serial state and pushes that state to registered views. It also
 * turns command strings into bytes sent to systems. Input comes in on two paths. onReceive parses
 * hex frames and updates views directly, while the event methods and onFeedback pass input to Lua
 * functions and send each returned string to processCommand. processCommand handles send_command,
 * Delay and Stop parts, then comma-separated assignments such as d12=1. The script loads lazily on
 * the first event after setScriptName and setScriptDir, and sendOn, sendOff, sendCommand and
 * sendReleaseCommand do nothing until setEnabled(true).
 */
package com.solvitec.solvitec;

import android.os.Handler;
import android.util.Log;

import com.net.link.DataPacket;
import com.net.link.ProtocolThread;
import com.net.link.TcpClientThread;
import com.net.link.TcpConnection;
import com.zendebex.layout.ActionData;
import com.zendebex.layout.MacroStep;
import com.zendebex.layout.SystemCommand;
import com.player.AnalogBarView;
import com.player.ButtonView;
import com.player.DateTextView;
import com.player.SwitchView;
import com.player.UrlImageView;
import com.player.VideoView;
import com.util.DisplayUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class ControlManager {
    /**
     * volatile lets getInstance's double-checked locking work: without it a thread could see the
     * reference before the constructor's writes.
     */
    private static volatile ControlManager instance;
    /**
     * Every UI side effect here goes through this object: subpages, layout selection, raw byte
     * writes, sounds, pages and display of Lua results. It must be non-null before any of those
     * paths run.
     */
    MessageSink panel;
    /**
     * Port to Integer 0 or 1. It is written only for digital feedback, through putInt, and read by
     * isActive.
     */
    private Map intValues;
    /**
     * Port to a float kept as a String. It holds frame value/65535 (0..1) or an a-command's
     * percent/100. getFloat parses it back.
     */
    private Map floatValues;
    /**
     * Port to the last serial text, from s-commands or FFFE05 frames; it holds only the latest
     * value.
     */
    private Map stringValues;
    /**
     * This map and the next two map a port to an ArrayList of view objects, filled by
     * registerListener. Feedback updates only the views whose class matches the branch.
     */
    private Map digitalListeners;
    private Map analogListeners;
    private Map serialListeners;
    /**
     * Sound name to id; cleared by reset.
     */
    private Map soundIds;
    /**
     * TcpClientThread list, indexed by getController and kept across reset.
     */
    private ArrayList controllers;
    /**
     * System name to a ProtocolThread or TcpConnection. The send paths ignore values of any other
     * type, and missing names send nothing.
     */
    private Map systems;
    /**
     * Key to system name, used by sendCommand and sendReleaseCommand to find the proxy in systems.
     */
    private Map keyNames;
    /**
     * Key to SystemCommand, giving the press and release strings for that key.
     */
    private Map commandMap;
    /**
     * Key to a List of MacroStep read by playMacro.
     */
    Map macros;
    /**
     * Delay name to Boolean. handleDelay writes false before posting entries and handleStop writes
     * true; the name is passed to each ConditionalPutTask.
     */
    private Map stopFlags;
    /**
     * Key to Boolean remembering which half of a toggling SystemCommand was sent last.
     */
    private Map toggleStates;
    private Map flags;
    /**
     * Configs are added before the matching start call. The two Timer lists hold the running
     * timers so the stop methods can cancel them.
     */
    private ArrayList timerConfigs;
    private ArrayList backgroundTimerConfigs;
    private ArrayList timers;
    private ArrayList backgroundTimers;
    /**
     * Unparsed hex text carried between onReceive calls, so a frame split across two calls is
     * completed by the next one.
     */
    private String receiveBuffer;
    /**
     * The file loaded is scriptDir + scriptName with nothing in between, so scriptDir needs its
     * own trailing separator, e.g. "scripts/" + "main.lua".
     */
    private String scriptName;
    private String scriptDir;
    private LuaState luaState;
    private boolean enabled;
    /**
     * Only loadScript sets this, and nothing sets it back. Once loaded, a later setScriptName does
     * not reload the script.
     */
    private boolean scriptLoaded;

    /**
     * keyNames, commandMap and macros start null, so their setters must run before sendCommand,
     * sendReleaseCommand or playMacro.
     */
    private ControlManager() {
        this.intValues = new HashMap();
        this.floatValues = new HashMap();
        this.stringValues = new HashMap();
        this.digitalListeners = new HashMap();
        this.analogListeners = new HashMap();
        this.serialListeners = new HashMap();
        this.soundIds = new HashMap();
        this.controllers = new ArrayList();
        this.systems = new HashMap();
        this.keyNames = null;
        this.commandMap = null;
        this.macros = null;
        this.stopFlags = new HashMap();
        this.toggleStates = new HashMap();
        this.flags = new HashMap();
        this.timerConfigs = new ArrayList();
        this.backgroundTimerConfigs = new ArrayList();
        this.timers = new ArrayList();
        this.backgroundTimers = new ArrayList();
        this.receiveBuffer = "";
        this.scriptName = "";
        this.scriptDir = "";
        this.luaState = null;
        this.enabled = false;
        this.scriptLoaded = false;
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static ControlManager getInstance() {
        if (instance == null) {
            synchronized (ControlManager.class) {
                if (instance == null) {
                    instance = new ControlManager();
                }
            }
        }

        return instance;
    }

    /**
     * A later value for the same port replaces the earlier one.
     */
    private void putString(int port, String value) {
        Integer key = new Integer(port);
        this.stringValues.put(key, value);
    }

    /**
     * With a start delay of 0 the task runs at once, then every frequency ms. Timer.schedule
     * throws IllegalArgumentException for a period of zero or less. Each call starts a new
     * non-daemon Timer thread, which is kept in timers for stopTimers.
     */
    private void scheduleTimer(String action, int frequency, boolean isCommand) {
        PlayScheduleTask t = new PlayScheduleTask(this, isCommand, action);
        Timer timer = new Timer();
        timer.schedule(t, 0L, (long) frequency);
        this.timers.add(timer);
    }

    private void putStopFlag(String key, boolean value) {
        this.stopFlags.put(key, value);
    }

    /**
     * Same as scheduleTimer, except the Timer runs as a daemon thread and the task is a
     * ScheduledSendTask. Timers are kept in backgroundTimers for stopBackgroundTimers.
     */
    private void scheduleBackgroundTimer(String action, int frequency, boolean isCommand) {
        ScheduledSendTask t = new ScheduledSendTask(this, isCommand, action);
        Timer timer = new Timer(true);
        timer.schedule(t, 0L, (long) frequency);
        this.backgroundTimers.add(timer);
    }

    /**
     * processCommand and onReceive call notifyOn together with notifyPressed when a digital port
     * turns on, and notifyOff alone when it turns off.
     */
    private void notifyOn(int port) {
        this.panel.showSubpage(port);
    }

    private void notifyOff(int port) {
        this.panel.hideSubpage(port);
    }

    private void notifyPressed(int port) {
        this.panel.selectLayout(port);
    }

    /**
     * While scriptName is null or empty this does nothing, so no event reaches Lua. LdoFile runs
     * the file's top-level code, which defines the global functions the event methods look up. The
     * event call that triggers loading is not passed on to the script.
     */
    private void loadScript() {
        if (this.scriptName != null && !this.scriptName.equals("")) {
            this.luaState = LuaStateFactory.newLuaState();
            this.luaState.openLibs();
            this.luaState.LdoFile(this.scriptDir + this.scriptName);
            this.scriptLoaded = true;
        }
    }

    /**
     * Builds bytes from two token kinds, and any text outside them is ignored. $XX tokens
     * contribute their two hex digits. Quoted text contributes its bytes. Example: "$0A'AB'" gives
     * "0A" + "4142", so bytes {0x0A, 0x41, 0x42}.
     */
    private static byte[] parseCommandBytes(String text) {
        List list = new ArrayList();
        // At a quote the second alternative is tried. '.+' is greedy, so it runs to the last
        // quote: "'a'$01'b'" is one literal, a'$01'b, not two strings and a byte.
        Pattern pattern = Pattern.compile("\\$[0-9a-fA-F]{2}|'.+'");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            list.add(matcher.group());
        }

        StringBuffer sbTemp = new StringBuffer("");
        Iterator it = list.iterator();

        while (it.hasNext()) {
            String str = (String) it.next();
            String hex;
            if (str.startsWith("$")) {
                try {
                    hex = str.substring(1, str.length());
                    sbTemp.append(hex);
                } catch (Exception ignored) {
                    ;
                }
            } else if (str.startsWith("'") && str.endsWith("'")) {
                // The quotes are stripped and the text is hex-encoded. toHexString separates bytes
                // with spaces, and they are removed so the digits join up with the $ tokens.
                hex = str.substring(1, str.length() - 1);
                hex = toHexString(hex).replace(" ", "");
                sbTemp.append(hex);
            }
        }

        // When no token matched, the buffer is empty and hexStringToBytes returns null.
        return hexStringToBytes(sbTemp.toString());
    }

    /**
     * Writes each byte as two uppercase hex digits separated by spaces, then trims the ends: "AB"
     * gives "41 42".
     */
    private static String toHexString(String s) {
        String str = "0123456789ABCDEF";
        char[] hexs = str.toCharArray();
        StringBuilder sb = new StringBuilder("");
        // getBytes uses the platform default charset (UTF-8 on Android), so a non-ASCII character
        // becomes several bytes.
        byte[] bs = s.getBytes();

        for (int i = 0; i < bs.length; ++i) {
            // Masking with 240 before shifting clears the sign extension of negative bytes,
            // keeping the index in 0..15. Example: 0x41 gives high 4 and low 1.
            int bit = (bs[i] & 240) >> 4;
            sb.append(hexs[bit]);
            bit = bs[i] & 15;
            sb.append(hexs[bit]);
            sb.append(' ');
        }

        return sb.toString().trim();
    }

    /**
     * Receives the concatenated "Stop:name;" matches from processCommand and sets each named stop
     * flag to true. Example: "Stop:a;" splits into "" and ":a;". The empty piece fails the
     * pattern, and ":a;" yields name "a".
     */
    private void handleStop(String cmd) {
        try {
            if (!cmd.startsWith("Stop")) {
                return;
            }

            // Splitting on "Stop" would also cut a name that itself contains "Stop".
            String[] token = cmd.split("Stop");

            for (int i = 0; i < token.length; ++i) {
                String str = token[i];
                Pattern pattern = Pattern.compile(":(.+);");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    String strDelayname = matcher.group(1);
                    this.putStopFlag(strDelayname, true);
                }
            }
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * For each "Delay:name;" piece, reads the Lua global table with that name. Its entries are
     * tables with command and time fields, and each command is posted to run after time
     * milliseconds. If the script is not yet loaded, the first Delay only loads it and schedules
     * nothing.
     */
    private void handleDelay(String cmd) {
        try {
            if (!cmd.startsWith("Delay")) {
                return;
            }

            String[] token = cmd.split("Delay");

            for (int i = 0; i < token.length; ++i) {
                String str = token[i];
                Pattern pattern = Pattern.compile(":(.+);");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    String strDelayname = matcher.group(1);
                    if (!this.scriptLoaded) {
                        this.loadScript();
                    } else {
                        this.luaState.pcall(0, 0, 0);
                        // getGlobal pushes the table, and pushNil gives the starting key that lua
                        // next needs to begin the walk.
                        this.luaState.getGlobal(strDelayname);
                        this.luaState.pushNil();
                        this.putStopFlag(strDelayname, false);

                        // Walk the Lua table of {command, time} entries for this delay
                        while (this.luaState.next(-2) != 0) {
                            // After next, the key is at -2 and the entry at -1. getField(-1,
                            // "command") pushes a value and moves the entry to -2, hence
                            // getField(-2, "time"). pop(2) drops both fields, and pop(1) drops the
                            // entry, leaving the key for the next call. Non-table entries are just
                            // popped.
                            if (this.luaState.isTable(-1)) {
                                this.luaState.getField(-1, "command");
                                String key = this.luaState.toString(-1);
                                this.luaState.getField(-2, "time");
                                String value = this.luaState.toString(-1);
                                // time must be an integer string; otherwise parseInt throws and
                                // the outer catch drops every remaining entry and name. new
                                // Handler() needs a Looper on the calling thread.
                                new Handler().postDelayed(new ConditionalPutTask(this, strDelayname, key), Integer.parseInt(value));
                                this.luaState.pop(2);
                            }

                            this.luaState.pop(1);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * Receives text starting "send_command " and sends the rest to a named system. Example:
     * "send_command tv:$0A'ON'" gives system "tv" and command "$0A'ON'", which becomes bytes 0A 4F
     * 4E.
     */
    private void handleSendCommand(String cmd) {
        if (!cmd.startsWith("send_command ")) {
            return;
        }

        // Splitting leaves a leading empty piece, which the pattern rejects because it has no
        // colon.
        String[] token = cmd.split("send_command ");

        for (int i = 0; i < token.length; ++i) {
            String str = token[i];
            Pattern pattern = Pattern.compile("(.+):(.+)");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                // Only the first colon separates the two parts, so "tv:a:b" sends "a:b" to system
                // "tv".
                int index = str.indexOf(":");
                String systemName = str.substring(0, index);
                String command = str.substring(index + 1);
                // The pair is shown before the lookup, so it is displayed even when no system has
                // that name.
                this.panel.showSystemCommand(systemName, command);
                // An unregistered name gives null, which matches neither instanceof test, so
                // nothing is sent.
                Object proxy = this.systems.get(systemName);
                byte[] bs;
                if (proxy instanceof ProtocolThread) {
                    ProtocolThread pt = (ProtocolThread) proxy;
                    if (pt != null && (command != null || command != "")) {
                        bs = parseCommandBytes(command);
                        pt.send(bs);
                    }
                } else if (proxy instanceof TcpConnection) {
                    TcpConnection tc = (TcpConnection) proxy;
                    if (tc != null && (command != null || command != "")) {
                        bs = parseCommandBytes(command);
                        tc.send(bs);
                    }
                }
            }
        }

    }

    /**
     * Pairs hex digits into bytes: "0a41" is uppercased and becomes {0x0A, 0x41}. Length is halved
     * with integer division, so a trailing odd digit is dropped: "0A4" gives {0x0A}. Null or empty
     * input returns null.
     */
    private static byte[] hexStringToBytes(String hexString) {
        if (hexString != null && !hexString.equals("")) {
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];

            for (int i = 0; i < length; ++i) {
                int pos = i * 2;
                d[i] = (byte) ("0123456789ABCDEF".indexOf(hexChars[pos]) << 4 | (byte) "0123456789ABCDEF".indexOf(hexChars[pos + 1]));
            }

            return d;
        } else {
            return null;
        }
    }

    /**
     * Decodes hex pairs as GB2312 text, e.g. "4142" gives "AB". Odd-length or empty input returns
     * "". A non-hex pair makes parseInt throw NumberFormatException, which onReceive catches. If
     * GB2312 is unsupported, the default charset is used.
     */
    private static String hexToGb2312String(String hex) {
        if (hex.length() % 2 != 0 || hex.length() == 0) {
            return "";
        } else {
            byte[] bs = new byte[hex.length() / 2];

            for (int i = 0; i < hex.length(); i += 2) {
                bs[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
            }

            String temp = null;

            try {
                temp = new String(bs, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                temp = new String(bs);
            }

            return temp;
        }
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for an index outside the controllers list.
     */
    public final TcpClientThread getController(int i) {
        return (TcpClientThread) this.controllers.get(i);
    }

    public final Object getSystem(String name) {
        return this.systems.get(name);
    }

    /**
     * Stored as text and parsed back by getFloat; 0.5f is kept as "0.5".
     */
    public final void putFloat(int port, float value) {
        Integer key = new Integer(port);
        String v = String.valueOf(value);
        this.floatValues.put(key, v);
    }

    public final void putInt(int port, int value) {
        Integer key = new Integer(port);
        Integer v = new Integer(value);
        this.intValues.put(key, v);
    }

    public final void addController(TcpClientThread item) {
        this.controllers.add(item);
    }

    /**
     * Passes the packet's tag and text to Lua data_event and hands the result to processCommand.
     * Data is read as UTF-8 text. When DisplayUtil.isChinese reports true, the raw bytes are
     * passed as DisplayUtil.toHexString output instead.
     */
    public final void onDataEvent(DataPacket msg) {
        String phonecmd;
        if (!this.scriptLoaded) {
            this.loadScript();
        } else {
            String server = msg.getTag();
            byte[] data = msg.getData();
            phonecmd = null;

            try {
                String str = new String(data, "UTF-8");
                phonecmd = !DisplayUtil.isChinese(str) ? new String(data, "UTF-8") : DisplayUtil.toHexString(data, data.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            this.luaState.getGlobal("data_event");
            this.luaState.pushString(server);
            this.luaState.pushString(phonecmd);
            // Two arguments and one result. If the call fails, Lua leaves the error message where
            // the result would be. "attempt to call a nil value" is the text Lua gives when the
            // script defines no data_event, and the check below filters it.
            this.luaState.pcall(2, 1, 0);
            // lua toString gives null for a result that is neither string nor number, and then
            // nothing is shown or processed.
            if (this.luaState.toString(-1) != null) {
                phonecmd = this.luaState.toString(-1).toString();
                this.luaState.pop(1);
                // The panel is shown the string before the empty and error checks, so error text
                // reaches the display as well.
                this.panel.showLuaResult(phonecmd, "Data_event");
                if (phonecmd != null && !phonecmd.equals("") && !phonecmd.equals("attempt to call a nil value")) {
                    Log.e("resultString=", phonecmd);
                    this.processCommand(phonecmd);
                }
            }
        }

    }

    public final void addTimerConfig(ActionData actionData) {
        this.timerConfigs.add(actionData);
    }

    /**
     * command must be exactly "Digital", "Analog" or "Serial"; any other string registers nothing.
     * A port's list is created on first use, and an element registered twice is updated twice per
     * event.
     */
    public final void registerListener(Object uiElement, int port, String command) {
        Integer key = new Integer(port);
        ArrayList list;
        if (command.equals("Digital")) {
            list = (ArrayList) this.digitalListeners.get(key);
            if (list == null) {
                list = new ArrayList();
                list.add(uiElement);
            } else {
                list.add(uiElement);
            }

            this.digitalListeners.put(key, list);
        }

        if (command.equals("Analog")) {
            list = (ArrayList) this.analogListeners.get(key);
            if (list == null) {
                list = new ArrayList();
                list.add(uiElement);
            } else {
                list.add(uiElement);
            }

            this.analogListeners.put(key, list);
        }

        if (command.equals("Serial")) {
            list = (ArrayList) this.serialListeners.get(key);
            if (list == null) {
                list = new ArrayList();
                list.add(uiElement);
            } else {
                list.add(uiElement);
            }

            this.serialListeners.put(key, list);
        }

    }

    public final void putFlag(String key, Boolean value) {
        this.flags.put(key, value);
    }

    public final void putSoundId(String name, Integer value) {
        this.soundIds.put(name, value);
    }

    public final void putSystem(String name, Object proxy) {
        this.systems.put(name, proxy);
    }

    public final void setKeyNames(Map map) {
        this.keyNames = map;
    }

    public final void setEnabled(boolean state) {
        this.enabled = state;
    }

    public final Integer getSoundId(String key) {
        return (Integer) this.soundIds.get(key);
    }

    public final void clearControllers() {
        this.controllers.clear();
    }

    /**
     * Does not check enabled, unlike sendOn and sendOff.
     */
    public final void sendLevel(int port, float value) {
        // Analog ports are addressed with an offset of 999
        port += 999;
        // The 0.5 factor maps 1.0 to 32767 (32767.5 truncated) and 0.5 to 16383. Only the low two
        // bytes are written.
        int tempValue = (int) (value * 0.5D * 65535.0D);
        // Port and level are written low byte first. Port 5 becomes 1004 = 0x03EC, written as 0xEC
        // then 0x03.
        byte[] bs = new byte[]{27, 67, (byte) -33, 13, 10, (byte) port, (byte) (port >> 8), (byte) tempValue, (byte) (tempValue >> 8)};
        this.panel.writeBytes(bs);
    }

    /**
     * Calls Lua button_event(port, state). Any non-empty result goes to processCommand, including
     * a pcall error message; only onDataEvent, onSystemOnline, onSystemOffline and onFeedback
     * filter the nil-call text.
     */
    public final void onButtonEvent(int port, int state) {
        if (!this.scriptLoaded) {
            this.loadScript();
        } else {
            this.luaState.getGlobal("button_event");
            this.luaState.pushNumber((double) port);
            this.luaState.pushNumber((double) state);
            this.luaState.pcall(2, 1, 0);
            if (this.luaState.toString(-1) != null) {
                String phonecmd = this.luaState.toString(-1).toString();
                this.luaState.pop(1);
                this.panel.showLuaResult(phonecmd, "Button_event");
                if (phonecmd != null && !phonecmd.equals("")) {
                    this.processCommand(phonecmd);
                }
            }
        }

    }

    public final void addBackgroundTimerConfig(ActionData cfg) {
        this.backgroundTimerConfigs.add(cfg);
    }

    public final void setCommandMap(Map map) {
        this.commandMap = map;
    }

    /**
     * True only when a non-zero int is stored. Ports never set, or set to 0 by off feedback, give
     * false.
     */
    public final boolean isActive(int port) {
        Integer key = new Integer(port);
        Integer v = (Integer) this.intValues.get(key);
        return v != null && v.intValue() != 0;
    }

    /**
     * Missing or empty entries read as 0.0. Only putFloat writes this map, so the parse sees its
     * own output.
     */
    public final float getFloat(int port) {
        Integer index = new Integer(port);
        String valx = (String) this.floatValues.get(index);
        if (valx == null || valx.equals("")) {
            valx = "0";
        }

        return Float.valueOf(valx);
    }

    /**
     * Returns null for names that no Delay or Stop has touched.
     */
    public final Boolean getStopFlag(String key) {
        return (Boolean) this.stopFlags.get(key);
    }

    /**
     * Listeners, controllers, flags, toggleStates and the key and command maps survive this. Both
     * timer lists are cancelled and their configs dropped.
     */
    public final void reset() {
        this.intValues.clear();
        this.floatValues.clear();
        this.stringValues.clear();
        this.soundIds.clear();
        this.stopFlags.clear();
        this.systems.clear();
        this.stopTimers();
        this.stopBackgroundTimers();
    }

    /**
     * Same flow as onButtonEvent, calling Lua level_event(port, level).
     */
    public final void onLevelEvent(int port, int level) {
        if (!this.scriptLoaded) {
            this.loadScript();
        } else {
            this.luaState.getGlobal("level_event");
            this.luaState.pushNumber((double) port);
            this.luaState.pushNumber((double) level);
            this.luaState.pcall(2, 1, 0);
            if (this.luaState.toString(-1) != null) {
                String phonecmd = this.luaState.toString(-1).toString();
                this.luaState.pop(1);
                this.panel.showLuaResult(phonecmd, "Level_event");
                if (phonecmd != null && !phonecmd.equals("")) {
                    this.processCommand(phonecmd);
                }
            }
        }

    }

    public final void setMacros(Map map) {
        this.macros = map;
    }

    /**
     * Null for ports that have received no serial value.
     */
    public final String getString(int port) {
        Integer index = new Integer(port);
        return (String) this.stringValues.get(index);
    }

    /**
     * Only serial index 1 (frame port 2000, or s1= in a command) is updated, and only its
     * DateTextViews. The time uses the default locale and time zone.
     */
    public final void updateClock() {
        ArrayList listViews = (ArrayList) this.serialListeners.get(1);
        if (listViews != null) {
            Iterator it = listViews.iterator();

            while (it.hasNext()) {
                Object uiElement = it.next();
                if (uiElement instanceof DateTextView) {
                    ((DateTextView) uiElement).setText((new SimpleDateFormat("HH:mm:ss")).format(new Date()));
                }
            }
        }

    }

    /**
     * Unset keys read as false.
     */
    public final boolean getFlag(String key) {
        Boolean value = (Boolean) this.flags.get(key);
        if (value == null) {
            value = false;
        }

        return value;
    }

    /**
     * Each timer's command is scheduled to be sent and its macro to be played, both at the timer's
     * interval. Empty ones are skipped.
     */
    public final void startTimers() {
        // Configs stay in the list, so a second call without stopTimers starts a second set of
        // timers for the same configs.
        Iterator it = this.timerConfigs.iterator();

        while (it.hasNext()) {
            ActionData cfg = (ActionData) it.next();
            int frequency = cfg.getInterval();
            String action = cfg.getCommand();
            String action2 = cfg.getMacro();
            if (!action.equals("")) {
                this.scheduleTimer(action, frequency, true);
            }

            if (!action2.equals("")) {
                this.scheduleTimer(action2, frequency, false);
            }
        }

    }

    /**
     * Port is written low byte first. The final byte is -128 here and 0 in sendOff, the only
     * difference between them. Ports above 65535 lose their upper bits.
     */
    public final void sendOn(int port) {
        if (this.enabled) {
            byte[] bs = new byte[]{27, 67, (byte) -35, 13, 10, (byte) port, (byte) (port >> 8), (byte) -128};
            this.panel.writeBytes(bs);
        }

    }

    /**
     * Scans a command string in a fixed order: send_command, then Delay, then Stop. It then splits
     * the whole string on commas and applies each <type><port>=<value> part. Example:
     * "'d12=1,a3=50'" loses its quotes and sets digital 12 on and analog 3 to 50 percent.
     */
    public final void processCommand(String command) {
        if (command != null && !command.equals("")) {
            // Only one pair is removed, and only when the string both starts and ends with a
            // quote.
            if (command.startsWith("'") && command.endsWith("'")) {
                command = command.substring(1, command.length() - 1);
            }

            String str = "";
            StringBuffer sbTemp = new StringBuffer();

            try {
                // .+ runs to the end of the line, commas included. For "send_command tv:$01,d1=1"
                // the command sent is "$01,d1=1", of which parseCommandBytes keeps only $01. d1=1
                // is still applied by the comma split below.
                Pattern pattern = Pattern.compile("\\bsend_command\\s.+:.+");
                Matcher matcher = pattern.matcher(command);

                while (matcher.find()) {
                    sbTemp.append(matcher.group());
                }
            } catch (Exception ignored) {
                ;
            }

            str = sbTemp.toString();
            this.handleSendCommand(str);
            sbTemp.delete(0, sbTemp.length());

            try {
                Pattern pattern = Pattern.compile("send_MIPC\\s.+;.+;.+");
                Matcher matcher = pattern.matcher(command);

                while (matcher.find()) {
                    sbTemp.append(matcher.group());
                }
            } catch (Exception ignored) {
                ;
            }

            str = sbTemp.toString();
            if (str.startsWith("send_MIPC")) {
                Pattern pattern = Pattern.compile("send_MIPC\\s(.+);(.+);(.+)");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    String name = matcher.group(1);
                    String servip = matcher.group(2);
                    String phonecmd = matcher.group(3);
                }
            }

            sbTemp.delete(0, sbTemp.length());

            try {
                Pattern pattern = Pattern.compile("Delay:.+;");
                Matcher matcher = pattern.matcher(command);

                while (matcher.find()) {
                    sbTemp.append(matcher.group());
                }
            } catch (Exception ignored) {
                ;
            }

            String delays = sbTemp.toString();
            this.handleDelay(delays);
            sbTemp.delete(0, sbTemp.length());

            try {
                Pattern pattern = Pattern.compile("Stop:.+;");
                Matcher matcher = pattern.matcher(command);

                while (matcher.find()) {
                    sbTemp.append(matcher.group());
                }
            } catch (Exception ignored) {
                ;
            }

            String stops = sbTemp.toString();
            this.handleStop(stops);
            // The split runs over the whole command, so text already handled above is scanned
            // again. Only parts matching the pattern below have an effect.
            String[] parts = command.split(",");

            // Each part has the form <type><port>=<value>, e.g. d12=1
            for (int i = 0; i < parts.length; ++i) {
                String str2 = parts[i];
                // find lets the match start inside a part, and \w takes a single character:
                // "dd12=1" matches at the second d, with id "d" and port 12. The value is
                // everything after "=".
                Pattern pattern2 = Pattern.compile("(\\w)(\\d+)(=)(.+)");
                Matcher matcher2 = pattern2.matcher(str2);
                if (matcher2.find()) {
                    String id = matcher2.group(1);
                    String decIndex = matcher2.group(2);
                    String value = matcher2.group(4);
                    int port;
                    try {
                        // A digit run too large for an int skips this part.
                        port = Integer.valueOf(decIndex);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    List listViews;
                    // A p-part with any value other than "0" selects that layout; no state is
                    // stored for it.
                    if (id.startsWith("p") && !value.equals("0")) {
                        this.notifyPressed(port);
                    }

                    if (id.startsWith("d")) {
                        listViews = (ArrayList) this.digitalListeners.get(port);
                        if (listViews != null) {
                            Iterator it = listViews.iterator();

                            while (it.hasNext()) {
                                Object uiElement = it.next();
                                if (uiElement instanceof ButtonView) {
                                    ((ButtonView) uiElement).onFeedback(value);
                                }
                            }
                        }

                        // Only "1" and "0" change the stored state and subpage; other values still
                        // reach the ButtonViews above.
                        if (value.equals("1")) {
                            this.putInt(port, 1);
                            this.notifyOn(port);
                            this.notifyPressed(port);
                        } else if (value.equals("0")) {
                            this.putInt(port, 0);
                            this.notifyOff(port);
                        }
                    }

                    if (id.startsWith("a")) {
                        try {
                            // The value must parse as an int, or the part is skipped before any
                            // view is touched.
                            Integer.valueOf(value);
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        // The value is a percentage: 50 gives 65535 * 50 / 100 = 32767 in int
                        // arithmetic for the views. putFloat below stores 0.5.
                        listViews = (ArrayList) this.analogListeners.get(port);
                        if (listViews != null) {
                            Iterator it = listViews.iterator();

                            while (it.hasNext()) {
                                Object uiElement = it.next();
                                if (uiElement instanceof SwitchView) {
                                    ((SwitchView) uiElement).setProgress(65535 * Integer.valueOf(value) / 100);
                                }

                                if (uiElement instanceof AnalogBarView) {
                                    ((AnalogBarView) uiElement).setValue(65535 * Integer.valueOf(value) / 100);
                                }
                            }
                        }

                        this.putFloat(port, (float) Integer.valueOf(value) / 100.0F);
                    }

                    if (id.startsWith("s")) {
                        // The raw value goes to each matching view and is kept in stringValues.
                        listViews = (ArrayList) this.serialListeners.get(port);
                        if (listViews != null) {
                            Iterator it = listViews.iterator();

                            while (it.hasNext()) {
                                Object uiElement = it.next();
                                if (uiElement instanceof DateTextView) {
                                    ((DateTextView) uiElement).setText(value);
                                }

                                if (uiElement instanceof UrlImageView) {
                                    ((UrlImageView) uiElement).setImageSource(value);
                                }

                                if (uiElement instanceof VideoView) {
                                    ((VideoView) uiElement).switchUrl(value);
                                }
                            }
                        }

                        this.putString(port, value);
                    }
                }
            }
        }

    }

    /**
     * Also clears timerConfigs, so startTimers does nothing afterwards until addTimerConfig is
     * called again. Timer.cancel lets a task that is already running finish.
     */
    public final void stopTimers() {
        Iterator it = this.timers.iterator();

        while (it.hasNext()) {
            Timer timer = (Timer) it.next();
            timer.cancel();
        }

        this.timers.clear();
        this.timerConfigs.clear();
    }

    public final void sendOff(int port) {
        if (this.enabled) {
            byte[] bs = new byte[]{27, 67, (byte) -35, 13, 10, (byte) port, (byte) (port >> 8), 0};
            this.panel.writeBytes(bs);
        }

    }

    /**
     * Appends hex text to receiveBuffer and consumes whole frames from its front. Frame headers
     * are matched case-sensitively, so lowercase hex matches no header and is dropped one byte at
     * a time.
     */
    public final void onReceive(String s) {
        List listViews;
        Iterator it;
        if (s != null && !s.equals("")) {
            this.receiveBuffer += s;

            // Frames are hex strings starting with FFFE03 (digital), FFFE04 (analog) or FFFE05 (serial)
            try {
            while (this.receiveBuffer.length() > 0) {
                String str = null;
                String rx;
                if (this.receiveBuffer.startsWith("FFFE03")) {
                    // Returning leaves the partial frame in the buffer for the next call to
                    // complete.
                    if (this.receiveBuffer.length() < 12) {
                        return;
                    }

                    rx = this.receiveBuffer.substring(0, 12);
                    this.receiveBuffer = this.receiveBuffer.substring(12);
                } else if (this.receiveBuffer.startsWith("FFFE04")) {
                    // Analog frames are 14 hex chars: header, port low and high, then value low
                    // and high.
                    if (this.receiveBuffer.length() < 14) {
                        return;
                    }

                    rx = this.receiveBuffer.substring(0, 14);
                    this.receiveBuffer = this.receiveBuffer.substring(14);
                } else {
                    int length;
                    // A byte that starts no known frame is dropped, so the frames after it are read.
                    if (!this.receiveBuffer.startsWith("FFFE05") && this.receiveBuffer.length() >= 6) {
                        this.receiveBuffer = this.receiveBuffer.substring(2);
                        continue;
                    }
                    // Fewer than six unmatched chars, or a serial frame shorter than its 14-char
                    // header, waits for more data.
                    if (!this.receiveBuffer.startsWith("FFFE05") || this.receiveBuffer.length() < 14) {
                        return;
                    }

                    // The count byte sits at chars 10-12, and the payload starts at char 14.
                    // Example: count 0x05 gives 5 * 2 - 4 = 6 hex chars, which is 3 bytes of text.
                    length = Integer.parseInt(this.receiveBuffer.substring(10, 12), 16) * 2 - 4;
                    // A count below 2 gives a negative length, so the 14-char header is dropped
                    // and parsing continues.
                    if (length < 0) {
                        this.receiveBuffer = this.receiveBuffer.substring(14);
                        continue;
                    }

                    if (this.receiveBuffer.length() < 14 + length) {
                        return;
                    }

                    str = hexToGb2312String(this.receiveBuffer.substring(14, 14 + length));
                    // rx keeps only the header and port, so the serial branch below uses str and
                    // never reads rx past char 10.
                    rx = this.receiveBuffer.substring(0, 10);
                    this.receiveBuffer = this.receiveBuffer.substring(14 + length);
                }

                // Port is little-endian: "FFFE030A0000" gives low 0x0A, high 0x00, port 10 and
                // data "00". The port range below, not the header, decides which map is updated.
                // Ports 0 and 1999 fall in no range.
                int port = Integer.parseInt(rx.substring(8, 10), 16) << 8 | Integer.parseInt(rx.substring(6, 8), 16);
                String dat;
                Object uiElement;
                if (port > 0 && port < 999) {
                    dat = rx.substring(10);
                    listViews = (ArrayList) this.digitalListeners.get(port);
                    if (listViews != null) {
                        it = listViews.iterator();

                        while (it.hasNext()) {
                            uiElement = it.next();
                            if (uiElement instanceof ButtonView) {
                                ((ButtonView) uiElement).onFeedback(dat);
                            }
                        }
                    }

                    // "00" turns the port on and "80" turns it off. Other data still reaches the
                    // ButtonViews.
                    if (dat.equals("00")) {
                        this.putInt(port, 1);
                        this.notifyOn(port);
                        this.notifyPressed(port);
                    } else if (dat.equals("80")) {
                        this.putInt(port, 0);
                        this.notifyOff(port);
                    }
                }

                if (port >= 999 && port < 1999) {
                    int index = port - 999;
                    // "FFFE04EC03FF7F" gives port 0x03EC = 1004, so index 5. The value is 0x7FFF =
                    // 32767, which is stored as about 0.5.
                    int value = Integer.parseInt(rx.substring(10, 12), 16) | Integer.parseInt(rx.substring(12, 14), 16) << 8;
                    listViews = (ArrayList) this.analogListeners.get(index);
                    if (listViews != null) {
                        it = listViews.iterator();

                        while (it.hasNext()) {
                            uiElement = it.next();
                            if (uiElement instanceof SwitchView) {
                                ((SwitchView) uiElement).setProgress(value);
                            }

                            if (uiElement instanceof AnalogBarView) {
                                ((AnalogBarView) uiElement).setValue(value);
                            }
                        }
                    }

                    this.putFloat(index, (float) value / 65535.0F);
                }

                if (port >= 2000) {
                    // Frame port 2000 becomes serial index 1, the one updateClock writes.
                    port = port - 1999;
                    listViews = (ArrayList) this.serialListeners.get(port);
                    if (listViews != null) {
                        it = listViews.iterator();

                        while (it.hasNext()) {
                            uiElement = it.next();
                            if (uiElement instanceof DateTextView) {
                                ((DateTextView) uiElement).setText(str);
                            }

                            if (uiElement instanceof UrlImageView) {
                                ((UrlImageView) uiElement).setImageSource(str);
                            }

                            if (uiElement instanceof VideoView) {
                                ((VideoView) uiElement).switchUrl(str);
                            }
                        }
                    }

                    this.putString(port, str);
                }
            }
            } catch (NumberFormatException e) {
                // Any non-hex pair discards the whole buffer, including any frames queued after
                // the bad one.
                this.receiveBuffer = "";
            }
        }

    }

    /**
     * Each non-empty command and macro gets its own daemon timer. Configs are kept, so calling
     * this twice without stopBackgroundTimers doubles the timers.
     */
    public final void startBackgroundTimers() {
        Iterator it = this.backgroundTimerConfigs.iterator();

        while (it.hasNext()) {
            ActionData cfg = (ActionData) it.next();
            int frequency = cfg.getInterval();
            String action = cfg.getCommand();
            String action2 = cfg.getMacro();
            if (!action.equals("")) {
                this.scheduleBackgroundTimer(action, frequency, true);
            }

            if (!action2.equals("")) {
                this.scheduleBackgroundTimer(action2, frequency, false);
            }
        }

    }

    /**
     * The id is passed to the panel as decimal text, e.g. 7 becomes "7".
     */
    public final void playSound(int value) {
        String v = String.valueOf(value);
        this.panel.playSound(v);
    }

    /**
     * Requires setKeyNames and setCommandMap to have been called, and a SystemCommand for the key.
     * Does nothing while disabled.
     */
    public final void sendCommand(String key) {
        if (this.enabled) {
            String proxyname = (String) this.keyNames.get(key);
            SystemCommand systemCommand = (SystemCommand) this.commandMap.get(key);
            Object proxy = this.systems.get(proxyname);
            String jsSendsCommand = systemCommand.getJsSendsCommand();
            String command;
            if (jsSendsCommand == null && jsSendsCommand == "") {
                command = "";
            } else if (jsSendsCommand.equals("True")) {
                Boolean state = false;
                if (this.toggleStates.get(key) != null) {
                    state = (Boolean) this.toggleStates.get(key);
                }

                if (!state) {
                    command = systemCommand.getCommand();
                    this.toggleStates.put(key, true);
                } else {
                    command = systemCommand.getJs();
                    this.toggleStates.put(key, false);
                }
            } else {
                command = systemCommand.getCommand();
            }

            // A ProtocolThread reporting isLocal gets the command run through processCommand
            // instead of being converted to bytes.
            if (proxy instanceof ProtocolThread) {
                ProtocolThread pt = (ProtocolThread) proxy;
                if (pt.isLocal()) {
                    if (command != null && command != "") {
                        this.processCommand(command);
                    }
                } else {
                    byte[] bs;
                    if (command != null && command != "") {
                        bs = parseCommandBytes(command);
                        pt.send(bs);
                    }
                }
            } else if (proxy instanceof TcpConnection) {
                TcpConnection tc = (TcpConnection) proxy;
                if (command != null && !command.equals("")) {
                    byte[] bs = parseCommandBytes(command);
                    tc.send(bs);
                }
            }
        }

    }

    /**
     * This also clears backgroundTimerConfigs, so startBackgroundTimers needs
     * addBackgroundTimerConfig again.
     */
    public final void stopBackgroundTimers() {
        Iterator it = this.backgroundTimers.iterator();

        while (it.hasNext()) {
            Timer timer = (Timer) it.next();
            timer.cancel();
        }

        this.backgroundTimers.clear();
        this.backgroundTimerConfigs.clear();
    }

    /**
     * Same routing as sendCommand, but for a key release. Requires setKeyNames and setCommandMap,
     * and does nothing while disabled.
     */
    public final void sendReleaseCommand(String key) {
        if (this.enabled) {
            String proxyname = (String) this.keyNames.get(key);
            SystemCommand systemCommand = (SystemCommand) this.commandMap.get(key);
            Object proxy = this.systems.get(proxyname);
            String jsSendsCommand = systemCommand.getJsSendsCommand();
            String command;
            // A release sends getJs only when jsSendsCommand is exactly "False". Toggling keys
            // ("True") send their second half on the next press, so their release sends nothing.
            if (jsSendsCommand == null || jsSendsCommand == "" || !jsSendsCommand.equals("False")) {
                command = "";
            } else {
                command = systemCommand.getJs();
            }

            if (proxy instanceof ProtocolThread) {
                ProtocolThread pt = (ProtocolThread) proxy;
                if (pt.isLocal()) {
                    if (command != null && command != "") {
                        this.processCommand(command);
                    }
                } else {
                    byte[] bs;
                    if (command != null && command != "") {
                        bs = parseCommandBytes(command);
                        pt.send(bs);
                    }
                }
            } else if (proxy instanceof TcpConnection) {
                TcpConnection tc = (TcpConnection) proxy;
                if (command != null && !command.equals("")) {
                    byte[] bs = parseCommandBytes(command);
                    tc.send(bs);
                }
            }
        }

    }

    public final void playMacro(String key) {
        List list = (ArrayList) this.macros.get(key);
        if (list != null) {
            Iterator it = list.iterator();

            while (it.hasNext()) {
                MacroStep step = (MacroStep) it.next();
                String command = step.getCommand();
                // The delay is in milliseconds. A non-numeric delay throws NumberFormatException
                // out of this method.
                // setMacros must have been called first.
                int timeout = Integer.valueOf(step.getDelay());
                // Every step is posted from this same moment rather than after the previous step.
                // Steps with delays 100 and 300 therefore run 200 ms apart.
                new Handler().postDelayed(new DelayedCallTask(this, command), timeout);
            }
        }

    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final ArrayList getControllers() {
        return this.controllers;
    }

    /**
     * Calls Lua SystemOnline_event(server). Unlike the button, level and data events, its result
     * is not shown on the panel before processing.
     */
    public final void onSystemOnline(String server) {
        if (!this.scriptLoaded) {
            this.loadScript();
        } else {
            this.luaState.getGlobal("SystemOnline_event");
            this.luaState.pushString(server);
            this.luaState.pcall(1, 1, 0);
            if (this.luaState.toString(-1) != null) {
                String phonecmd = this.luaState.toString(-1).toString();
                this.luaState.pop(1);
                if (phonecmd != null && !phonecmd.equals("") && !phonecmd.equals("attempt to call a nil value")) {
                    Log.e("resultString=", phonecmd);
                    this.processCommand(phonecmd);
                }
            }
        }

    }

    public final Map getMacros() {
        return this.macros;
    }

    /**
     * Mirrors onSystemOnline, calling Lua SystemOffline_event(server).
     */
    public final void onSystemOffline(String server) {
        if (!this.scriptLoaded) {
            this.loadScript();
        } else {
            this.luaState.getGlobal("SystemOffline_event");
            this.luaState.pushString(server);
            this.luaState.pcall(1, 1, 0);
            if (this.luaState.toString(-1) != null) {
                String phonecmd = this.luaState.toString(-1).toString();
                this.luaState.pop(1);
                if (phonecmd != null && !phonecmd.equals("") && !phonecmd.equals("attempt to call a nil value")) {
                    Log.e("resultString=", phonecmd);
                    this.processCommand(phonecmd);
                }
            }
        }

    }

    /**
     * Calls the Lua global Feedback(data), shows the result, and processes it unless it is empty
     * or the nil-call error.
     */
    public final void onFeedback(String data) {
        if (!this.scriptLoaded) {
            this.loadScript();
        } else {
            this.luaState.getGlobal("Feedback");
            this.luaState.pushString(data);
            this.luaState.pcall(1, 1, 0);
            if (this.luaState.toString(-1) != null) {
                String phonecmd = this.luaState.toString(-1).toString();
                this.luaState.pop(1);
                this.panel.showLuaResult(phonecmd, "Feedback");
                if (phonecmd != null && !phonecmd.equals("") && !phonecmd.equals("attempt to call a nil value")) {
                    this.processCommand(phonecmd);
                }
            }
        }

    }

    public final void showPage(String name) {
        this.panel.showPage(name);
    }

    /**
     * Takes effect only before the script's first load, since scriptLoaded never resets.
     */
    public final void setScriptName(String name) {
        this.scriptName = name;
    }

    public final void setScriptDir(String path) {
        this.scriptDir = path;
    }
}
