package com.zendebex.layout;

/**
 * A slider widget, as its slider element gives it. name is its style (t), kind its analog port (j),
 * originX and originY its x and y, scaleX and scaleY its width and height, and priority its mode
 * (sim). start and end are its indicators for state 0 and state 1.
 */
public final class Placement {

    private String name = "";
    private int kind;
    private Route start = null;
    private Route end = null;
    private float originX, originY;
    /**
     * scaleX and scaleY start at 0, not 1, until they are set.
     */
    private float scaleX, scaleY;
    /**
     * priority and kind default to 0, with no range check.
     */
    private int priority;

    /**
     * Creates both routes up front, so getStart and getEnd never return null. No setter replaces
     * them.
     */
    public Placement() {
        start = new Route();
        end = new Route();
    }

    public int getKind() {
        return kind;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getOriginX() {
        return originX;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public float getOriginY() {
        return originY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getScaleY() {
        return scaleY;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public Route getStart() {
        return start;
    }

    public Route getEnd() {
        return end;
    }

}
