/*
 * Stand-in for the Siemens game API (com.siemens.mp.game), which no registry serves. Written from
 * the calls this project makes: only the members it uses.
 */
package com.siemens.mp.game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Keeps graphic objects in the order they were added and paints the visible ones in that order.
 */
public class GraphicObjectManager {
    private final Vector objects = new Vector();

    public void addObject(GraphicObject object) {
        objects.addElement(object);
    }

    /**
     * Deleting an object that is not held does nothing.
     */
    public void deleteObject(GraphicObject object) {
        objects.removeElement(object);
    }

    /**
     * Paints the visible objects over the image's content, with the scene origin at (x, y).
     */
    public void paint(ExtendedImage target, int x, int y) {
        Image image = target.getImage();
        int w = image.getWidth();
        int h = image.getHeight();
        int[] screen = new int[w * h];
        image.getRGB(screen, 0, w, 0, 0, w, h);
        for (int i = 0; i < objects.size(); i++) {
            GraphicObject object = (GraphicObject) objects.elementAt(i);
            if (object.getVisible()) {
                object.paint(screen, w, h, x, y);
            }
        }
        image.getGraphics().drawRGB(screen, 0, w, 0, 0, w, h, false);
    }
}
