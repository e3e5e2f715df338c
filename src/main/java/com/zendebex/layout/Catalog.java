package com.zendebex.layout;

import java.util.List;

/**
 * Titled box with two item lists. The edges are stored without checking that top, bottom, left and
 * right are ordered.
 */
public final class Catalog {

    private String title = "";
    private String description = "";
    private float top, left;
    private float bottom, right;
    /**
     * Both lists stay null until they are set, and they are kept by reference, not copied.
     */
    private List items = null;
    private List featured = null;

    public List getItems() {
        return items;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List getFeatured() {
        return featured;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeatured(List featured) {
        this.featured = featured;
    }

    public String getDescription() {
        return description;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public String getTitle() {
        return title;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getTop() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getBottom() {
        return bottom;
    }

    public float getRight() {
        return right;
    }

}
