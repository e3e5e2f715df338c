package com.zendebex.layout;

/**
 * Summary values for one slot. Minimum, median and maximum are stored as given, with no check that
 * they are ordered.
 */
public final class Statistic {

    private int slot;
    private String unit = "";
    private float minimum;
    private float maximum;
    private float median;
    /**
     * Nothing here rejects a negative deviation.
     */
    private float deviation;

    public int getSlot() {
        return slot;
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getMinimum() {
        return minimum;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    public float getMaximum() {
        return maximum;
    }

    public void setMedian(float median) {
        this.median = median;
    }

    public float getMedian() {
        return median;
    }

    public void setDeviation(float deviation) {
        this.deviation = deviation;
    }

    public float getDeviation() {
        return deviation;
    }

    public String getUnit() {
        return unit;
    }

}
