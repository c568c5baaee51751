// Play: from the main menu through the level grid, story and intro into a stage, played to its end
// with keys and touch; the stage clear, the results, the saved score table and the level flags.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class PlayTest {
    /** Boots the game and answers the sound prompt and the title with fire, up to the main menu. */
    private static GameCanvas mainMenu() throws Exception {
        EmulatorHarness.boot("Shell.jad");
        return EmulatorHarness.toMainMenu(new GameCanvas());
    }

    /** PLAY, then the act in zone 1 (key -1 moves right in the grid), skipping the story, then the intro. */
    private static void startAct(GameCanvas c, int act) {
        EmulatorHarness.press(c, -5);
        EmulatorHarness.frames(c, 10);
        assertEquals("level grid", 5, c.screenState);
        for (int i = 0; i < act; i++) {
            EmulatorHarness.press(c, -1);
        }
        EmulatorHarness.press(c, -5);
        EmulatorHarness.frames(c, 10);
        for (int i = 0; i < 20 && c.screenState == 22; i++) {
            EmulatorHarness.press(c, -7);
        }
        EmulatorHarness.frames(c, 10);
        assertEquals("stage intro", 9, c.screenState);
        EmulatorHarness.press(c, -5);
        assertEquals("gameplay", 1, c.screenState);
    }

    /** Runs the stage until it ends, closing each help message with fire as a player does. */
    private static void playOut(GameCanvas c, int maxFrames) {
        for (int f = 0; f < maxFrames && c.screenState == 1; f++) {
            EmulatorHarness.frames(c, 1);
            if (c.messageVisible != 0) {
                EmulatorHarness.press(c, -5);
            }
        }
    }

    /** A saved score, in the save format: three bytes of score + 10000, each stored minus 128. */
    private static int savedScore(byte[] save, int level, int rank) {
        int i = 31 + (level * 3 + rank) * 3;
        return (save[i] + 128) + ((save[i + 1] + 128) << 8) + ((save[i + 2] + 128) << 16) - 10000;
    }

    private static void saveScore(byte[] save, int level, int rank, int score) {
        int i = 31 + (level * 3 + rank) * 3;
        int v = score + 10000;
        save[i] = (byte) ((v & 255) - 128);
        save[i + 1] = (byte) (((v >> 8) & 255) - 128);
        save[i + 2] = (byte) ((v >> 16) - 128);
    }

    @Test
    public void stageIsWonAtTheGoalWithKeys() throws Exception {
        GameCanvas c = mainMenu();
        startAct(c, 0);
        EmulatorHarness.press(c, -5);
        for (int f = 0; f < 100 && c.messageVisible == 0; f++) {
            EmulatorHarness.frames(c, 1);
        }
        EmulatorHarness.press(c, -5);
        int x = c.playerX;
        // This code steers right on key -1 and left on key -2; fire is the extra jump.
        c.keyPressed(-1);
        EmulatorHarness.frames(c, 4);
        c.keyReleased(-1);
        assertTrue("steered right", c.playerX > x);
        c.keyPressed(-2);
        EmulatorHarness.frames(c, 4);
        c.keyReleased(-2);
        playOut(c, 600);
        assertEquals("stage clear", 14, c.screenState);
        EmulatorHarness.frames(c, 10);
        EmulatorHarness.press(c, -5);
        assertEquals("results tally", 24, c.screenState);
        EmulatorHarness.frames(c, 10);
        // The first press ends the ring count-up if it still runs, the next leaves.
        for (int i = 0; i < 2 && c.screenState == 24; i++) {
            EmulatorHarness.press(c, -5);
        }
        assertEquals("back to the level grid", 5, c.screenState);
        assertEquals("cursor on act 2", 1, c.levelIndex);
        // After a played stage the options still have their five rows: four steps down is RESET DATA.
        EmulatorHarness.press(c, -7);
        EmulatorHarness.frames(c, 10);
        EmulatorHarness.press(c, -4);
        EmulatorHarness.press(c, -4);
        EmulatorHarness.press(c, -5);
        EmulatorHarness.frames(c, 10);
        assertEquals("options", 15, c.screenState);
        for (int i = 0; i < 4; i++) {
            EmulatorHarness.press(c, -4);
        }
        EmulatorHarness.press(c, -5);
        assertEquals("reset confirm", 21, c.screenState);
    }

    @Test
    public void fallingOutOfViewEndsInTheRetryMenu() throws Exception {
        GameCanvas c = mainMenu();
        startAct(c, 0);
        EmulatorHarness.press(c, -5);
        // Holding the on-screen right arrow steers off the half rows at the start.
        c.pointerPressed(300, 580);
        EmulatorHarness.frames(c, 40);
        c.pointerReleased(300, 580);
        assertEquals("lost", 2, c.endState);
        EmulatorHarness.frames(c, 30);
        assertEquals("retry menu", 6, c.screenState);
        EmulatorHarness.press(c, -5);
        assertEquals("a life spent, the stage again", 9, c.screenState);
        assertEquals(1, c.lives);
    }

    @Test
    public void bossStageIsWonByHitsFromBelow() throws Exception {
        GameCanvas c = mainMenu();
        // The code's own unlock sequence on the main menu opens every act.
        int[] unlock = {49, 51, 57, 55, 51, 49};
        for (int key : unlock) {
            EmulatorHarness.press(c, key);
        }
        startAct(c, 2);
        assertEquals(2, c.levelIndex);
        int vibration = EmulatorHarness.vibration;
        boolean spawned = false;
        for (int f = 0; f < 3000 && c.screenState == 1; f++) {
            EmulatorHarness.frames(c, 1);
            spawned |= c.bossState == 1 && c.bossHealth == 256;
            if (c.messageVisible != 0) {
                EmulatorHarness.press(c, -5);
            }
        }
        assertTrue("boss rose", spawned);
        assertEquals("boss energy emptied", 0, c.bossHealth);
        assertEquals("stage clear", 14, c.screenState);
        assertTrue("boss bonus", c.score >= 10000);
        assertTrue("hits vibrate with the option on", EmulatorHarness.vibration > vibration);
        EmulatorHarness.frames(c, 10);
        EmulatorHarness.press(c, -5);
        EmulatorHarness.frames(c, 10);
        EmulatorHarness.press(c, -5);
        EmulatorHarness.press(c, -5);
        assertEquals("end-of-zone story", 22, c.screenState);
    }

    @Test
    public void bossHitsDoNotVibrateWithTheVibrationOptionOff() throws Exception {
        GameCanvas c = mainMenu();
        for (int key : new int[] {49, 51, 57, 55, 51, 49}) {
            EmulatorHarness.press(c, key);
        }
        EmulatorHarness.press(c, -4);
        EmulatorHarness.press(c, -4);
        EmulatorHarness.press(c, -5); // OPTIONS
        EmulatorHarness.frames(c, 10);
        EmulatorHarness.press(c, -4);
        EmulatorHarness.press(c, -4);
        EmulatorHarness.press(c, -5); // VIBRATION off
        assertEquals(0, c.vibrationEnabled);
        EmulatorHarness.press(c, -7);
        EmulatorHarness.frames(c, 10);
        startAct(c, 2);
        int before = EmulatorHarness.vibration;
        for (int f = 0; f < 3000 && c.bossHealth != 192; f++) {
            EmulatorHarness.frames(c, 1);
            if (c.messageVisible != 0) {
                EmulatorHarness.press(c, -5);
            }
        }
        EmulatorHarness.frames(c, 2);
        assertEquals("a boss hit", 192, c.bossHealth);
        assertEquals("no vibration", before, EmulatorHarness.vibration);
    }

    @Test
    public void winSavesScoreTableAndLevelFlagsThatSurviveARestart() throws Exception {
        GameCanvas c = mainMenu();
        startAct(c, 0);
        playOut(c, 600);
        assertEquals(14, c.screenState);
        int total = c.score + c.itemsCollected * 100 + c.timeBonus;
        assertEquals("act 1 cleared with 50 rings", 2, c.saveData[10]);
        assertEquals("act 2 unlocked", 1, c.saveData[11]);
        assertEquals("act 3 still locked", 0, c.saveData[12]);
        byte[] record = RecordStore.openRecordStore("CCR", false).getRecord(1);
        assertEquals("best", total, savedScore(record, 0, 0));
        assertEquals("old best moved down", -300, savedScore(record, 0, 1));
        assertEquals(-200, savedScore(record, 0, 2));
        // A restart: a new canvas on the same store reads the record back.
        GameCanvas again = new GameCanvas();
        assertEquals(total, savedScore(again.saveData, 0, 0));
        assertEquals(1, again.saveData[11]);
        // The records screen starts at act 1 and moves right to act 2 but not onto locked act 3.
        EmulatorHarness.toMainMenu(again);
        EmulatorHarness.press(again, -4);
        EmulatorHarness.press(again, -5);
        EmulatorHarness.frames(again, 10);
        assertEquals("records", 4, again.screenState);
        EmulatorHarness.press(again, -1);
        EmulatorHarness.press(again, -1);
        assertEquals("act 2, no further", 1, again.menuColumn);
    }

    @Test
    public void timeBonusShrinksPastTwoMinutes() throws Exception {
        GameCanvas c = mainMenu();
        startAct(c, 0);
        // 2:00 on the clock (2500 frames of play); the stage then takes 17 s more.
        c.timerMinutes = 2;
        playOut(c, 600);
        assertEquals(14, c.screenState);
        assertEquals(2, c.timerMinutes);
        assertEquals("12500 less 100 per second past 1:00", 12500 - 100 * (60 + c.timerSeconds), c.timeBonus);
    }

    @Test
    public void newScoreIsInsertedAtItsRank() throws Exception {
        GameCanvas c = mainMenu();
        saveScore(c.saveData, 0, 0, 90000);
        saveScore(c.saveData, 0, 1, 1000);
        saveScore(c.saveData, 0, 2, 500);
        startAct(c, 0);
        playOut(c, 600);
        assertEquals(14, c.screenState);
        int total = c.score + c.itemsCollected * 100 + c.timeBonus;
        assertEquals(90000, savedScore(c.saveData, 0, 0));
        assertEquals(total, savedScore(c.saveData, 0, 1));
        assertEquals("rank 2 pushed down, old rank 2 dropped", 1000, savedScore(c.saveData, 0, 2));
        assertEquals("blinking entry on the records screen", 1, c.highScoreSlot);
    }

    @Test
    public void fewerThanFiftyRingsClearsWithoutTheRingFlag() throws Exception {
        GameCanvas c = mainMenu();
        startAct(c, 0);
        EmulatorHarness.press(c, -5);
        EmulatorHarness.frames(c, 60);
        // From the first landing on (a half row), hold the on-screen right arrow: the rows above
        // reach the right edge and the rings hang at x 48.
        c.pointerPressed(300, 580);
        playOut(c, 600);
        c.pointerReleased(300, 580);
        assertEquals(14, c.screenState);
        assertTrue(c.itemsCollected < 50);
        assertEquals("act 1 cleared, no ring flag", 1, c.saveData[10]);
        assertEquals("act 2 unlocked all the same", 1, c.saveData[11]);
    }

    @Test
    public void clockAtNineFiftyNineLoses() throws Exception {
        GameCanvas c = mainMenu();
        startAct(c, 0);
        c.timerMinutes = 9;
        c.timerSeconds = 59;
        playOut(c, 100);
        assertEquals("retry menu", 6, c.screenState);
    }

    @Test
    public void pauseMenuResumesRestartsAndQuitsThroughItsConfirm() throws Exception {
        GameCanvas c = mainMenu();
        startAct(c, 0);
        EmulatorHarness.touch(c, 180, 30);
        EmulatorHarness.frames(c, 10);
        assertEquals("pause button", 13, c.screenState);
        EmulatorHarness.press(c, -5);
        assertEquals("resume", 1, c.screenState);
        EmulatorHarness.press(c, -7);
        EmulatorHarness.frames(c, 10);
        EmulatorHarness.press(c, -4);
        EmulatorHarness.press(c, -5);
        assertEquals("restart", 9, c.screenState);
        EmulatorHarness.frames(c, 10);
        EmulatorHarness.press(c, -5);
        EmulatorHarness.press(c, -7);
        EmulatorHarness.frames(c, 10);
        EmulatorHarness.press(c, -3);
        EmulatorHarness.press(c, -5);
        EmulatorHarness.frames(c, 10);
        assertEquals("quit asks first", 26, c.screenState);
        EmulatorHarness.press(c, -3);
        EmulatorHarness.press(c, -5);
        assertEquals("main menu", 2, c.screenState);
    }
}
