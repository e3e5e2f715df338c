package com.weltero.tpcontrol.net;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native libBar under Robolectric: decodeDes hands its argument back as given
 * and decodes nothing, so the shipped key placeholder never matches a licence.
 */
@Implements(Bar.class)
public class ShadowBar {

    @Implementation
    public static String decodeDes(String data) {
        return data;
    }
}
