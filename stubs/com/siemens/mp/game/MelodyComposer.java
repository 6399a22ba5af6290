/*
 * Stand-in for the Siemens game API (com.siemens.mp.game), which no registry serves. Keeps the
 * notes (note and length pairs) and the tempo that getMelody hands to a Melody.
 */
package com.siemens.mp.game;

public class MelodyComposer {
    private int[] notes = new int[0];
    private int bpm;

    public void appendNote(int note, int length) {
        int[] more = new int[notes.length + 2];
        System.arraycopy(notes, 0, more, 0, notes.length);
        more[notes.length] = note;
        more[notes.length + 1] = length;
        notes = more;
    }

    public void setBPM(int bpm) {
        this.bpm = bpm;
    }

    public Melody getMelody() {
        return new Melody(notes, bpm);
    }

    public void resetMelody() {
        notes = new int[0];
    }
}
