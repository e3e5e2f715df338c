package com.zendebex.layout;

/**
 * Rectangle at x, y with a width, height, label, icon URL and integer category. All values are
 * stored as given.
 */
public final class Marker {

    private float x, y;
    private float width, height;
    private String label = "";
    private String iconUrl = "";
    /**
     * Defaults to 0, so an unset category cannot be told apart from category 0.
     */
    private int category;

    public int getCategory() {
        return category;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setLabel(String label) {
        this.label = label;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabel() {
        return label;
    }

}
