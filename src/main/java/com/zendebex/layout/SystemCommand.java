package com.zendebex.layout;

/**
 * A system's named command: the text, js and jsSendsCommand of its cmd element, stored as
 * unvalidated strings that each start empty, not null.
 */
public final class SystemCommand {

    private String js = "";
    private String jsSendsCommand = "";
    private String command = "";

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public String getJsSendsCommand() {
        return jsSendsCommand;
    }

    public void setJsSendsCommand(String jsSendsCommand) {
        this.jsSendsCommand = jsSendsCommand;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

}
