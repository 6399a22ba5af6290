/*
 * Stand-in for the Siemens game API (com.siemens.mp.game), which no registry serves. Written from
 * the calls this project makes: only the members it uses. The phone's screen is MicroEmulator's
 * display, so blitToScreen draws into the emulator's display image. MicroEmulator loads its own
 * copy of every class a MIDlet names outside javax.*, so the emulator's device is reached through
 * the class loader that gave the MIDlet the lcdui classes.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A mutable lcdui Image that 1-bit pixels can be written into and that can be put on the screen.
 */
public class ExtendedImage {
    /** set while a blit repaints the display, whose Canvas may blit again */
    private static boolean blitting;

    private final Image image;

    public ExtendedImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Fills the image: 0 white, any other colour black.
     */
    public void clear(byte color) {
        Graphics g = image.getGraphics();
        g.setColor(color == 0 ? 0xFFFFFF : 0);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * Writes a 1-bit bitmap (rows of (width + 7) / 8 bytes, a set bit black) at (x, y).
     */
    public void setPixels(byte[] pixels, int x, int y, int width, int height) {
        int rowBytes = (width + 7) / 8;
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                GraphicObject.plot(rgb, width, height, col, row, pixels[row * rowBytes + col / 8], (byte) -1, col);
            }
        }
        image.getGraphics().drawRGB(rgb, 0, width, x, y, width, height, false);
    }

    /**
     * Puts the image on the screen at (x, y), where it stays until the next blit draws over it.
     */
    public void blitToScreen(int x, int y) {
        try {
            Object device = Image.class.getClassLoader().loadClass("org.microemu.device.DeviceFactory")
                    .getMethod("getDevice").invoke(null);
            Object display = call(device, "getDeviceDisplay");
            if (call(display, "getDisplayImage") == null) {
                repaint(display);
            }
            Image screen = (Image) call(display, "getDisplayImage");
            if (screen == null) {
                return;
            }
            Object area = call(display, "getDisplayPaintable");
            int left = area.getClass().getField("x").getInt(area);
            int top = area.getClass().getField("y").getInt(area);
            synchronized (screen) {
                screen.getGraphics().drawImage(image, left + x, top + y, Graphics.TOP | Graphics.LEFT);
            }
            repaint(display);
        } catch (Exception e) {
            throw new IllegalStateException("no screen to blit to: " + e);
        }
    }

    private static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    private static void repaint(Object display) throws Exception {
        if (!blitting) {
            blitting = true;
            try {
                display.getClass().getMethod("repaint", int.class, int.class, int.class, int.class)
                        .invoke(display, 0, 0, call(display, "getFullWidth"), call(display, "getFullHeight"));
            } finally {
                blitting = false;
            }
        }
    }
}
