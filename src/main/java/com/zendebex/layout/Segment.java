package com.zendebex.layout;

import java.util.List;

/**
 * A subpage, as its definition and its placement give it. title is its name, subtitle its port (j),
 * description whether it shows at once (v) and link its style (t); minX and minY are where it is
 * placed, maxX and maxY its width and height, and entries its widgets. Setters store values as
 * given.
 */
public final class Segment {

    private float minX, minY;
    private float maxX, maxY;
    /**
     * Text fields start empty, not null, but the setters store a null as given.
     */
    private String title = "";
    private String subtitle = "";
    private String description = "";
    private String link = "";
    /**
     * Null until setEntries is called. The list is stored and returned by reference, not copied.
     */
    private List entries = null;

    public String getTitle() {
        return title;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntries(List entries) {
        this.entries = entries;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public float getMinX() {
        return minX;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getMinY() {
        return minY;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public List getEntries() {
        return entries;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

}
