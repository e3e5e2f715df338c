package com.zendebex.layout;

/**
 * An image widget: its place and size in design units, the serial port that changes it and its
 * image name.
 */
public final class ImageData {

    private String image = "";
    private float x;
    private float y;
    private float width;
    private float height;
    private int port;

    public float getX() {
        return x;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getPort() {
        return port;
    }

    public String getImage() {
        return image;
    }

}
