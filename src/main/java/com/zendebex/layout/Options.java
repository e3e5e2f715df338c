package com.zendebex.layout;

/**
 * A theme: the style its CSS declarations give, in public mutable fields with no accessors.
 * textAlign and verticalAlign start at 0.
 */
public final class Options {

    public String backgroundImage = "";
    public String borderImage = "";
    public int paddingTop;
    public int paddingLeft;
    public int paddingRight;
    public int paddingBottom;
    public int color;
    public int textAlign = 0;
    public float fontSize;
    public int verticalAlign = 0;

}
