/*
 * Stand-in for the Siemens game API (com.siemens.mp.game), which no registry serves. Written from
 * the calls this project makes: only the members it uses.
 */
package com.siemens.mp.game;

/**
 * A map of 8x8 tiles, each tile 8 bytes of a 1-bit bitmap (one byte a row) with a mask of the same
 * layout. The map holds one unsigned tile number a byte, row after row.
 */
public class TiledBackground extends GraphicObject {
    private final byte[] tiles;
    private final byte[] mask;
    private final byte[] map;
    private final int widthInTiles;
    private final int heightInTiles;
    private int mapX;
    private int mapY;

    public TiledBackground(byte[] tiles, byte[] mask, byte[] map, int widthInTiles, int heightInTiles) {
        this.tiles = tiles;
        this.mask = mask;
        this.map = map;
        this.widthInTiles = widthInTiles;
        this.heightInTiles = heightInTiles;
    }

    /**
     * The map pixel shown at the top left of the screen.
     */
    public void setPositionInMap(int x, int y) {
        mapX = x;
        mapY = y;
    }

    void paint(int[] screen, int w, int h, int originX, int originY) {
        for (int sy = 0; sy < h; sy++) {
            int my = sy - originY + mapY;
            for (int sx = 0; sx < w; sx++) {
                int mx = sx - originX + mapX;
                if (mx < 0 || my < 0 || mx >= widthInTiles * 8 || my >= heightInTiles * 8) {
                    continue;
                }
                int at = (map[(my / 8) * widthInTiles + mx / 8] & 0xFF) * 8 + my % 8;
                if (at < tiles.length) {
                    plot(screen, w, h, sx, sy, tiles[at], mask[at], mx);
                }
            }
        }
    }
}
