package com.zendebex.layout;

import java.util.List;

/**
 * A page: for each orientation its style name, its design size and its widgets.
 */
public final class PageData {

    private String portraitStyle = "";
    private String landscapeStyle = "";
    private float portraitWidth, portraitHeight;
    private float landscapeWidth, landscapeHeight;
    /**
     * Both lists stay null until they are set, and they are kept by reference, not copied.
     */
    private List portraitWidgets = null;
    private List landscapeWidgets = null;

    public List getPortraitWidgets() {
        return portraitWidgets;
    }

    public void setPortraitWidth(float portraitWidth) {
        this.portraitWidth = portraitWidth;
    }

    public void setPortraitStyle(String portraitStyle) {
        this.portraitStyle = portraitStyle;
    }

    public void setPortraitWidgets(List portraitWidgets) {
        this.portraitWidgets = portraitWidgets;
    }

    public List getLandscapeWidgets() {
        return landscapeWidgets;
    }

    public void setPortraitHeight(float portraitHeight) {
        this.portraitHeight = portraitHeight;
    }

    public void setLandscapeStyle(String landscapeStyle) {
        this.landscapeStyle = landscapeStyle;
    }

    public void setLandscapeWidgets(List landscapeWidgets) {
        this.landscapeWidgets = landscapeWidgets;
    }

    public String getLandscapeStyle() {
        return landscapeStyle;
    }

    public void setLandscapeWidth(float landscapeWidth) {
        this.landscapeWidth = landscapeWidth;
    }

    public String getPortraitStyle() {
        return portraitStyle;
    }

    public void setLandscapeHeight(float landscapeHeight) {
        this.landscapeHeight = landscapeHeight;
    }

    public float getPortraitWidth() {
        return portraitWidth;
    }

    public float getPortraitHeight() {
        return portraitHeight;
    }

    public float getLandscapeWidth() {
        return landscapeWidth;
    }

    public float getLandscapeHeight() {
        return landscapeHeight;
    }

}
