package com.zendebex.layout;

/**
 * A text widget at x, y with a width, height, style, text and the serial port that changes it. All
 * values are stored as given.
 */
public final class TextData {

    private float x, y;
    private float width, height;
    private String style = "";
    private String text = "";
    /**
     * Defaults to 0, so an unset port cannot be told apart from port 0.
     */
    private int port;

    public int getPort() {
        return port;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public float getY() {
        return y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    public String getStyle() {
        return style;
    }

}
