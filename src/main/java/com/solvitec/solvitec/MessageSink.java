package com.solvitec.solvitec;

/**
 * What the controller's commands and feedback change on the panel: its pages and subpages, the
 * bytes sent to the central controller, sounds and the debug messages.
 */
public interface MessageSink {
    void selectLayout(int i);

    void showPage(String name);

    void showSystemCommand(String system, String command);

    void writeBytes(byte[] bytes);

    void showSubpage(int i);

    void playSound(String name);

    void showLuaResult(String result, String event);

    void hideSubpage(int i);
}
