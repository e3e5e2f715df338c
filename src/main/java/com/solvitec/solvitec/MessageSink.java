package com.solvitec.solvitec;

/**
 * Output surface for status text, progress bars, dialogs, log lines, entries and raw bytes.
 */
public interface MessageSink {
    void selectLayout(int i);

    void setStatusText(String text);

    void showDialog(String title, String message);

    void writeBytes(byte[] bytes);

    void highlightButton(int i);

    void appendLog(String text);

    void addEntry(String name, String value);

    void setMaxProgress(int i);
}
