package com.zendebex.layout;

/**
 * A web or input widget, which the panel reads but does not show.
 * Declares no members. It holds no state and has only the default constructor.
 */
public final class IgnoredWidget {

}
