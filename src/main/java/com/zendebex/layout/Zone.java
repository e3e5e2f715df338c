package com.zendebex.layout;

import java.util.List;

/**
 * A list widget, as its list element gives it. startX and startY are its x and y, endX and endY its
 * width and height, name its orientation ("v" scrolls vertically) and items its subpages. All
 * values are stored as given.
 */
public final class Zone {

    private float startX, startY;
    private float endX, endY;
    private String name = "";
    /**
     * Null until setItems is called. The list is kept by reference, so later changes by the caller
     * show through getItems.
     */
    private List items = null;

    public String getName() {
        return name;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getStartX() {
        return startX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getStartY() {
        return startY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

}
