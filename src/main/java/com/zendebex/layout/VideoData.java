package com.zendebex.layout;

/**
 * A video widget: its place and size in design units, the serial port that switches it and its URL.
 */
public final class VideoData {

    private int port;
    private String url = "";
    private float x;
    private float y;
    private float width;
    private float height;

    public int getPort() {
        return port;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getUrl() {
        return url;
    }

}
