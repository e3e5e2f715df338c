package com.zendebex.layout;

/**
 * One step of a macro: the delay in milliseconds before it and the command it sends, both
 * starting empty rather than null.
 */
public final class MacroStep {

    private String delay = "";
    private String command = "";

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

}
