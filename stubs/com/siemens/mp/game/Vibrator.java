/*
 * Stand-in for the Siemens game API (com.siemens.mp.game), which no registry serves. The vibrator
 * is a device part: this one does nothing.
 */
package com.siemens.mp.game;

public class Vibrator {
    public static void triggerVibrator(int duration) {
    }
}
