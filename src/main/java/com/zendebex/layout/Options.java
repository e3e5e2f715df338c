package com.zendebex.layout;

/**
 * Public mutable fields with no accessors. retryCount and attemptCount start at 0.
 */
public final class Options {

    public String prefix = "";
    public String suffix = "";
    public int width;
    public int height;
    public int rows;
    public int columns;
    public int total;
    public int retryCount = 0;
    public float ratio;
    public int attemptCount = 0;

}
