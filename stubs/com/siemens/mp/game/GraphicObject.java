/*
 * Stand-in for the Siemens game API (com.siemens.mp.game), which no registry serves. Written from
 * the calls this project makes: only the members it uses.
 */
package com.siemens.mp.game;

/**
 * Something a GraphicObjectManager paints; hidden objects are skipped.
 */
public abstract class GraphicObject {
    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * Draws this object into a screen of width w as ARGB pixels, with the scene origin at (x, y).
     */
    abstract void paint(int[] screen, int w, int h, int x, int y);

    /**
     * Plots one pixel of a 1-bit bitmap: a set mask bit draws it, black for a set image bit.
     */
    static void plot(int[] screen, int w, int h, int x, int y, byte image, byte mask, int bit) {
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int m = 0x80 >> (bit & 7);
        if ((mask & m) != 0) {
            screen[y * w + x] = (image & m) != 0 ? 0xFF000000 : 0xFFFFFFFF;
        }
    }
}
