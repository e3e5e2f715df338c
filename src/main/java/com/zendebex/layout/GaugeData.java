package com.zendebex.layout;

/**
 * A gauge widget: its place and size in design units, the analog port it shows and its style name.
 */
public final class GaugeData {

    private String style = "";
    /**
     * Defaults to 0 when never set.
     */
    private int port;
    private float x;
    private float y;
    private float width;
    private float height;

    public int getPort() {
        return port;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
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

    public String getStyle() {
        return style;
    }

}
