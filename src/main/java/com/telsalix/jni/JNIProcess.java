/*
 * Declares one native static method, getInfo, that takes a string and returns a string.
 */
package com.telsalix.jni;

public class JNIProcess {
    public JNIProcess() {}

    public native static String getInfo(String pkg);
}
