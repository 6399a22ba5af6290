/*
 * Stand-in for the Siemens game API (com.siemens.mp.game), which no registry serves. The phone's
 * tone generator is a device part: this melody keeps its notes and tempo and plays no sound.
 */
package com.siemens.mp.game;

public class Melody {
    private final int[] notes;
    private final int bpm;

    Melody(int[] notes, int bpm) {
        this.notes = notes;
        this.bpm = bpm;
    }

    public void play() {
    }

    public static void stop() {
    }
}
