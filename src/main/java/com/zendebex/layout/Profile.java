package com.zendebex.layout;

/**
 * A button widget, as its btn element gives it. level is its port (j) and title its style (t);
 * minValue, maxValue, step and defaultValue are its x, y, width and height; subtitle is the page
 * its release shows (flip), count its mode (sim), iconUrl its command (cmd), badge its macro and
 * rank its repeat delay (repeatdelay). summary and footer are its inactive text and image, color
 * and details its active ones; tolerance, limit, padding and margin give the inactive image's x, y,
 * height and width, and weight, scale, threshold and offset the active image's. Strings start
 * empty and numbers start at 0, and each setter stores its value without checking it against the
 * others.
 */
public final class Profile {

    private String title = "";
    private String subtitle = "";
    private String iconUrl = "";
    private String badge = "";
    /**
     * Kept as a string. No color format is parsed or checked.
     */
    private String color = "";
    private String summary = "";
    private String details = "";
    private String footer = "";
    /**
     * level, rank and count are plain ints with no bounds, so negative values are kept.
     */
    private int level;
    private int rank;
    private int count;
    /**
     * minValue, maxValue, defaultValue and step are not kept consistent. Nothing forces min to be
     * at most max or the default to lie inside the range, and a zero step stays zero.
     */
    private float minValue;
    private float maxValue;
    private float defaultValue;
    private float step;
    private float weight;
    /**
     * scale starts at 0, not 1, so a product with it is 0 until setScale is called.
     */
    private float scale;
    private float offset;
    private float threshold;
    private float tolerance;
    private float limit;
    private float margin;
    private float padding;

    public int getLevel() {
        return level;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getStep() {
        return step;
    }

    public void setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTitle() {
        return title;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getCount() {
        return count;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getColor() {
        return color;
    }

    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    public String getSummary() {
        return summary;
    }

    public void setLimit(float limit) {
        this.limit = limit;
    }

    public String getDetails() {
        return details;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public String getFooter() {
        return footer;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public float getWeight() {
        return weight;
    }

    public float getScale() {
        return scale;
    }

    public float getOffset() {
        return offset;
    }

    public float getThreshold() {
        return threshold;
    }

    public float getTolerance() {
        return tolerance;
    }

    public float getLimit() {
        return limit;
    }

    public float getMargin() {
        return margin;
    }

    public float getPadding() {
        return padding;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBadge() {
        return badge;
    }

    public int getRank() {
        return rank;
    }

}
