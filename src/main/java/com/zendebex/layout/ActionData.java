package com.zendebex.layout;

/**
 * A timer of a page or subpage: every interval milliseconds its command is sent and its macro is
 * played. Public fields, filled by LayoutParser.
 */
public final class ActionData {

    public String command = "";
    public String macro = "";
    public int interval;

    public int getInterval() {
        return interval;
    }

    public String getCommand() {
        return command;
    }

    public String getMacro() {
        return macro;
    }
}
