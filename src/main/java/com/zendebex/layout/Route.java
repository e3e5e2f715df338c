package com.zendebex.layout;

/**
 * A slider's indicator, as its indicator element gives it. north and south are its text offset
 * (offsetX, offsetY); east, west, altitude and bearing the text's x, y, width and height; originName
 * its style (t) and destinationName its image. speed and heading hold the image's width and height
 * scaled to the screen, set by LabelView. Every field starts at 0 or empty.
 */
public final class Route {

    private String originName = "";
    private String destinationName = "";
    /**
     * The four edges are stored independently. Nothing ensures north is at least south or that
     * east and west are ordered.
     */
    private float north, south;
    private float east, west;
    private float altitude;
    /**
     * heading and bearing have no range wrap, so a value such as 370 stays as set.
     */
    private float heading;
    private float bearing;
    private float speed;

    public float getNorth() {
        return north;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public void setNorth(float north) {
        this.north = north;
    }

    public float getSouth() {
        return south;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public void setSouth(float south) {
        this.south = south;
    }

    public float getEast() {
        return east;
    }

    public void setEast(float east) {
        this.east = east;
    }

    public float getWest() {
        return west;
    }

    public void setWest(float west) {
        this.west = west;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public String getOriginName() {
        return originName;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public float getSpeed() {
        return speed;
    }

    public float getHeading() {
        return heading;
    }

}
