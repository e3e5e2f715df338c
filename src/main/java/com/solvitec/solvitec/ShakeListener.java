/*
 * Callback fired by ShakeDetector each time it detects a shake.
 */
package com.solvitec.solvitec;

public interface ShakeListener {
    void onShake();
}
