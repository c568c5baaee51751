// Map cells: Act 1 of map.bin played through the game's own code: an enemy knocked out from below or
// touched while falling, a spring, and a checkpoint that a lost life restarts from.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapCellsTest {
    private static int held;

    /** PLAY, Act 1, into the stage, as MenuSteps does it. */
    private static GameCanvas act1() throws Exception {
        MenuSteps.mainMenu(false);
        MenuSteps.startAct1();
        held = 0;
        return MenuSteps.c;
    }

    /** The first slot holding a cell of this kind. */
    private static int slot(GameCanvas c, int kind) {
        for (int i = 0; i < c.cellType.length; i++) {
            if (c.cellType[i] == kind) {
                return i;
            }
        }
        throw new AssertionError("no cell of kind " + kind);
    }

    /** One frame, holding -1 (right) or -2 (left) toward x (none if x < 0); closes help messages with fire. */
    private static void step(GameCanvas c, int x) {
        int key = x < 0 || Math.abs(c.playerX - x) <= 2 ? 0 : c.playerX < x ? -1 : -2;
        if (key != held) {
            if (held != 0) {
                c.keyReleased(held);
            }
            if (key != 0) {
                c.keyPressed(key);
            }
            held = key;
        }
        EmulatorHarness.frames(c, 1);
        if (c.messageVisible != 0) {
            EmulatorHarness.press(c, -5);
        }
    }

    /** The enemy's x: its cell x plus its patrol offset. */
    private static int enemyX(GameCanvas c, int e) {
        return c.cellX[e] + c.cellDx[e];
    }

    @Test
    public void enemyKnockedOutFromBelowScores2000() throws Exception {
        GameCanvas c = act1();
        int e = slot(c, 7);
        int gained = 0;
        // Climb, and once near the enemy's row keep under it: rising into it knocks it out.
        for (int f = 0; f < 600 && c.cellType[e] == 7; f++) {
            int score = c.score;
            step(c, c.playerY < c.cellY[e] + 120 ? enemyX(c, e) : -1);
            gained = c.score - score;
        }
        assertEquals("knocked out", 19, c.cellType[e]);
        assertEquals(2000, gained);
        assertEquals("not hurt", 0, c.knockedBack);
    }

    @Test
    public void enemyTouchedWhileFallingDropsRings() throws Exception {
        GameCanvas c = act1();
        int e = slot(c, 7);
        int rings = 0;
        int fall = 0;
        boolean high = false;
        // Below the enemy keep 16 to its left while rising (that would knock it out); meet it falling.
        for (int f = 0; f < 600 && c.knockedBack == 0; f++) {
            rings = c.itemsCollected;
            fall = c.velocityY;
            int x = enemyX(c, e);
            int y = c.cellY[e];
            high = c.playerY < y || high && c.playerState == 1;
            step(c, c.playerY > y + 120 ? -1 : high && fall >= 0 ? x : x - 16);
        }
        assertEquals("hurt", 1, c.knockedBack);
        assertTrue("while falling", fall > 0);
        assertEquals("enemy still there", 7, c.cellType[e]);
        assertTrue(rings > 0);
        assertEquals("rings dropped", Math.max(0, rings - 10), c.itemsCollected);
        slot(c, 18);
    }

    @Test
    public void springLaunchesThePlayer() throws Exception {
        GameCanvas c = act1();
        int s = slot(c, 4);
        for (int f = 0; f < 400 && c.cellState[s] == 0; f++) {
            step(c, -1);
        }
        int top = c.playerY;
        for (int f = 0; f < 20; f++) {
            step(c, -1);
            top = Math.min(top, c.playerY);
        }
        // A plain bounce lifts the player 49; the spring well over 80.
        assertTrue("launched " + (c.cellY[s] - top), c.cellY[s] - top > 80);
    }

    @Test
    public void lostLifeRestartsAtTheCheckpointPassed() throws Exception {
        GameCanvas c = act1();
        int post = slot(c, 14);
        int startY = c.playerY;
        for (int f = 0; f < 400 && c.hasCheckpoint == 0; f++) {
            step(c, -1);
        }
        assertEquals("checkpoint passed", 1, c.cellState[post]);
        int x = c.cellX[post] + 4;
        int y = c.cellY[post] + 8;
        // Steer left off the rows (x < 30 is a gap) and fall out of view.
        for (int f = 0; f < 100 && c.endState == 0; f++) {
            step(c, 0);
        }
        step(c, -1);
        assertEquals("lost", 2, c.endState);
        for (int f = 0; f < 60 && c.screenState == 1; f++) {
            EmulatorHarness.frames(c, 1);
        }
        assertEquals("retry menu", 6, c.screenState);
        MenuSteps.key(-5);
        assertEquals("the stage again", 9, c.screenState);
        assertEquals(1, c.lives);
        assertEquals("at the checkpoint", x, c.playerX);
        assertEquals(y, c.playerY);
        assertTrue("above the start", y < startY);
        EmulatorHarness.press(c, -5);
        EmulatorHarness.frames(c, 40);
        assertEquals("climbing on from there", 0, c.endState);
        assertTrue(c.playerY <= y);
    }
}
