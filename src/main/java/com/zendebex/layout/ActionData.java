package com.zendebex.layout;

/**
 * A timer of a page or subpage: every interval milliseconds its command is sent and its macro is
 * played. Public fields, filled by LayoutParser.
 */
public final class ActionData {

    public String command = "";
    public String macro = "";
    public int interval;

    public int getFrequency() {
        return interval;
    }

    public String getTrueAction() {
        return command;
    }

    public String getFalseAction() {
        return macro;
    }
}
