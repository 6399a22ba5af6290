/*
 * Stand-in for the Siemens game API (com.siemens.mp.game), which no registry serves. Written from
 * the calls this project makes: only the members it uses.
 */
package com.siemens.mp.game;

/**
 * Frames of a 1-bit bitmap and its mask: rows of (width + 7) / 8 bytes, frames one after another.
 */
public class Sprite extends GraphicObject {
    private final byte[] pixels;
    private final int pixelOffset;
    private final byte[] mask;
    private final int maskOffset;
    private final int width;
    private final int height;
    private final int frames;
    private int frame;
    private int x;
    private int y;
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;

    public Sprite(byte[] pixels, int pixelOffset, int width, int height, byte[] mask, int maskOffset, int frames) {
        this.pixels = pixels;
        this.pixelOffset = pixelOffset;
        this.mask = mask;
        this.maskOffset = maskOffset;
        this.width = width;
        this.height = height;
        this.frames = frames;
        setCollisionRectangle(0, 0, width, height);
    }

    public void setFrame(int frame) {
        if (frame < 0 || frame >= frames) {
            throw new IllegalArgumentException("frame " + frame);
        }
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setCollisionRectangle(int x, int y, int width, int height) {
        boxX = x;
        boxY = y;
        boxW = width;
        boxH = height;
    }

    /**
     * True when the two collision rectangles overlap at the sprites' positions.
     */
    public boolean isCollidingWith(Sprite other) {
        int ax = x + boxX;
        int ay = y + boxY;
        int bx = other.x + other.boxX;
        int by = other.y + other.boxY;
        return ax < bx + other.boxW && bx < ax + boxW && ay < by + other.boxH && by < ay + boxH;
    }

    void paint(int[] screen, int w, int h, int originX, int originY) {
        int rowBytes = (width + 7) / 8;
        int start = frame * height * rowBytes;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int at = start + row * rowBytes + col / 8;
                if (pixelOffset + at < pixels.length && maskOffset + at < mask.length) {
                    plot(screen, w, h, originX + x + col, originY + y + row, pixels[pixelOffset + at],
                            mask[maskOffset + at], col);
                }
            }
        }
    }
}
