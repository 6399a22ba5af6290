/*
 * Checks LevelData's static bonus rules with worked values, then parses level 1 and compares its
 * block getters with fixed expected values. Map size, solid limit and enemy records come from
 * static getters, and releaseAll after each test drops whatever LevelData holds statically.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the tally rests on, and the blocks of level 1 as LevelData hands them to the game.
 */
public class LevelDataTest {

    @After
    public void release() {
        LevelData.releaseAll();
    }

    @Test
    public void timeBonusFallsBandByBandAndDependsOnTheLevel() {
        // Values come in pairs one tick apart, so each pair shows a band edge: 0x898 still earns
        // 5000 and 0x899 already 3000, down to 0xdad, which earns nothing.
        int[] level1 = {0x898, 0x899, 0x9c4, 0x9c5, 0xb50, 0xb51, 0xdac, 0xdad};
        int[] bonus = {5000, 3000, 3000, 2000, 2000, 1000, 1000, 0};
        for (int i = 0; i < level1.length; i++) {
            assertEquals("ticks " + level1[i], bonus[i], LevelData.getTimeBonus(1, level1[i]));
        }
        // Levels 2 to 4 use other edges, and level 5 gives 0 even at tick 0.
        assertEquals(3000, LevelData.getTimeBonus(2, 0x7d1));
        assertEquals(5000, LevelData.getTimeBonus(3, 0xfa0));
        assertEquals(0, LevelData.getTimeBonus(4, 0x1965));
        assertEquals(0, LevelData.getTimeBonus(5, 0));
    }

    @Test
    public void countBonusGivesAThousandEachAndFiveThousandMoreFromThree() {
        assertEquals(0, LevelData.getCountBonus(-1));
        assertEquals(2000, LevelData.getCountBonus(2));
        // Three give 3 × 1000 plus 5000 = 8000; two give only 2000, and a negative count gives 0.
        assertEquals(8000, LevelData.getCountBonus(3));
    }

    @Test
    public void levelOneBlocksParseInTheirOrder() {
        LevelData data = LevelData.getInstance(1, false);
        assertEquals(0, data.getStartX());
        assertEquals(48, data.getStartY());
        assertEquals(24, data.getPlayerHeight());
        assertArrayEquals(new byte[] {0, 1}, data.getPlayerAnims()[0]);
        assertArrayEquals(new byte[] {3}, data.getPlayerAnims()[11]);
        assertEquals(-8, data.getShotOffsetX()[1]);
        assertEquals(60, LevelData.getMapWidth());
        assertEquals(12, LevelData.getMapHeight());
        assertEquals(1, LevelData.getSolidLimit());

        byte[] enemies = LevelData.decodeEnemyRecords();
        // Records are 12 bytes each, so 48 bytes hold four records and the second spans offsets 12
        // to 24.
        assertEquals(4 * 12, enemies.length);
        // the second record: X 200 as high and low byte, Y 32, type 1, respawn 10, right side
        assertArrayEquals(new byte[] {0, (byte) 200, 0, 32, 0, 0, 0, 0, 1, 10, 0, 1},
                java.util.Arrays.copyOfRange(enemies, 12, 24));
        assertArrayEquals(new byte[] {0, 0}, data.getCheckpointXHigh());
        // Java bytes are signed, so values above 127, such as 240, need the (byte) cast to match.
        assertArrayEquals(new byte[] {0, (byte) 240}, data.getCheckpointXLow());
        assertArrayEquals(new byte[] {48, 48}, data.getCheckpointRows());
        // One byte per tile: map width 60 times height 12.
        assertEquals(60 * 12, data.getTileMap().length);

        assertArrayEquals(new byte[] {1, 2}, data.getEnemyDelays());
        assertArrayEquals(new byte[] {0, 7}, data.getEnemyKinds());
        assertArrayEquals(new byte[] {0, 1}, data.getEnemyFrameTable()[1][4]);

        assertArrayEquals(new int[] {100, 0, 100, 100, 0, 100}, data.getPowerDurations());
        byte[] pickups = data.decodePickupRecords();
        // Pickup records are 5 bytes each; the second, the gem, spans offsets 5 to 10.
        assertEquals(6 * 5, pickups.length);
        // the gem: X 130, Y 56, type 1, delay 3
        assertArrayEquals(new byte[] {0, (byte) 130, 56, 1, 3}, java.util.Arrays.copyOfRange(pickups, 5, 10));

        assertEquals(4, data.getBossHitPoints());
        assertArrayEquals(new int[] {456, 40}, data.getBossStart());
        assertArrayEquals(new byte[] {5, 7}, data.getBossPatterns());
        assertArrayEquals(new int[] {40, 20}, data.getBossPatternTimes());
        assertArrayEquals(new int[] {1, 0}, data.getBossPatternSpeeds());
        assertArrayEquals(new byte[] {0, 1}, data.getBossFrameTable()[2]);
        assertArrayEquals(new byte[] {24, 0, 8, 32}, data.getBossContactBox());

        assertArrayEquals(new int[] {200, 300}, data.getEnemyScores());
        assertArrayEquals(new int[] {5000, 100, 500, 0, 0}, data.getBonusScores());
        assertEquals(16, data.readRawBlock().length);
    }
}
