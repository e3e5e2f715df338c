package com.zendebex.layout;

/**
 * One labelled sample with start, end, peak and average values. No relation among them is checked,
 * so peak may be below average.
 */
public final class Sample {

    private String label = "";
    /**
     * Defaults to 0 when never set.
     */
    private int type;
    private float startValue;
    private float endValue;
    private float peak;
    private float average;

    public int getType() {
        return type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getStartValue() {
        return startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public void setPeak(float peak) {
        this.peak = peak;
    }

    public float getPeak() {
        return peak;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public float getAverage() {
        return average;
    }

    public String getLabel() {
        return label;
    }

}
