package com.zendebex.layout;

/**
 * Declares no members. It holds no state and has only the default constructor.
 */
public final class Defaults {

}
