// Soft keys, touch bands with their cooldown, and the key sequences, from the main menu through the real canvas.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuKeysTouchTest extends MenuSteps {
    @Test
    public void softKeysPickAndGoBackAsSetScrollSays() throws Exception {
        mainMenu(false);
        pick(2);
        assertEquals("options: no left label, back on the right", 0, c.softKeyLeft);
        assertEquals(2, c.softKeyRight);
        key(-4);
        key(-4);
        key(-6); // the left soft key picks the row: vibration
        assertEquals(0, c.vibrationEnabled);
        key(-7);
        EmulatorHarness.frames(c, 2);
        assertEquals(2, GameCanvas.screenState);
        pick(2); // a menu opened after a back soft key stays open
        EmulatorHarness.frames(c, 5);
        assertEquals(15, GameCanvas.screenState);
    }

    @Test
    public void cheatSequencesAndTheirKeys() throws Exception {
        mainMenu(false);
        key(42);
        assertEquals("'*' waits behind the sequence", 2, GameCanvas.screenState);
        for (int k : GameCanvas.cheatCodeA) {
            if (k != 0) key(k);
        }
        assertEquals("every level open", 2, c.saveData[10 + 17]);
        assertEquals("bonus row", 1, c.bonusUnlocked);
        key(35); // the last '1' counts as a first key of the other sequence, and a wrong second key restarts it
        for (int k : GameCanvas.cheatCodeB) {
            if (k != 0) key(k);
        }
        assertEquals("invincibility on", 1, c.cheatFlags[5]);
        startAct1();
        int rings = c.itemsCollected;
        key(48);
        assertEquals("'0' adds 10 rings", rings + 10, c.itemsCollected);
        key(42);
        waitFor(14);
    }

    @Test
    public void touchBandsOfStartUpMainMenuRecordsHelpExitAndGrid() throws Exception {
        EmulatorHarness.boot("Shell.jad");
        c = new GameCanvas();
        waitFor(17);
        touch(180, 350); // NO
        waitFor(12);
        touch(180, 400);
        waitFor(2);
        for (int k : GameCanvas.cheatCodeA) {
            if (k != 0) key(k); // every level open, so the records screen can move
        }
        touch(180, 290);
        assertEquals("records", 4, GameCanvas.screenState);
        touch(300, 340);
        assertTrue("right band", c.menuColumn > 0);
        touch(335, 620);
        assertEquals(2, GameCanvas.screenState);
        touch(180, 352);
        assertEquals("help", 16, GameCanvas.screenState);
        touch(180, 385);
        assertTrue("down band", c.messageScroll > 0);
        touch(335, 620);
        touch(180, 418);
        assertEquals("exit confirm", 8, GameCanvas.screenState);
        touch(180, 380); // the NO band, 367..397
        assertEquals(2, GameCanvas.screenState);
        EmulatorHarness.frames(c, 12);
        c.pointerPressed(180, 258); // PLAY
        c.pointerPressed(180, 418); // EXIT, dropped: the cooldown of the first touch runs
        EmulatorHarness.frames(c, 12);
        assertEquals("level grid", 5, GameCanvas.screenState);
        touch(150, 160); // act 2 of zone 1
        assertEquals(1, c.selectColumn);
        assertTrue(GameCanvas.screenState != 5);
    }

    @Test
    public void touchBandsOfOptionsResetPauseQuitAndLifeLost() throws Exception {
        mainMenu(false);
        touch(180, 322);
        assertEquals("options", 15, GameCanvas.screenState);
        touch(180, 270); // band 0: sound effects on
        assertEquals(1, c.soundMode);
        touch(180, 300); // band 1: music on instead
        assertEquals(2, c.soundMode);
        touch(180, 330); // band 2: vibration
        assertEquals(0, c.vibrationEnabled);
        touch(180, 360); // band 3: touch keys
        assertEquals(0, c.touchKeysShown);
        touch(180, 390); // band 4: reset
        assertEquals("reset confirm", 21, GameCanvas.screenState);
        touch(180, 384); // NO
        assertEquals(15, GameCanvas.screenState);
        touch(335, 620);
        touch(180, 258);
        touch(80, 160); // act 1
        for (int i = 0; i < 20 && GameCanvas.screenState != 9; i++) {
            touch(335, 620); // the story's skip soft key
        }
        touch(180, 300);
        assertEquals("game", 1, GameCanvas.screenState);
        touch(180, 30); // the pause button
        assertEquals("pause", 13, GameCanvas.screenState);
        touch(180, 289); // band 2: sound effects
        assertEquals(1, c.soundMode);
        touch(180, 319); // band 3: music
        assertEquals(2, c.soundMode);
        touch(180, 349); // band 4: vibration
        assertEquals(1, c.vibrationEnabled);
        touch(180, 379); // band 5: touch keys
        assertEquals(1, c.touchKeysShown);
        touch(180, 409); // band 6: help
        assertEquals("help", 16, GameCanvas.screenState);
        touch(335, 620);
        assertEquals(13, GameCanvas.screenState);
        touch(180, 439); // band 7: MAIN MENU
        assertEquals("quit confirm", 26, GameCanvas.screenState);
        touch(180, 380); // NO
        assertEquals(13, GameCanvas.screenState);
        touch(180, 224); // band 0: CONTINUE
        assertEquals(1, GameCanvas.screenState);
        touch(180, 30);
        touch(180, 259); // band 1: RESTART
        assertEquals("stage intro", 9, GameCanvas.screenState);
        touch(180, 300);
        assertEquals(1, GameCanvas.screenState);
        c.lives = 0; // the last life, and the clock at its 9:59 limit: a loss without ten minutes of play
        c.timerMinutes = 9;
        c.timerSeconds = 59;
        for (int i = 0; i < 200 && GameCanvas.screenState == 1; i++) {
            EmulatorHarness.frames(c, 1);
            if (c.messageVisible != 0) {
                EmulatorHarness.press(c, -5); // a help message holds the game until fire
            }
        }
        waitFor(6);
        touch(180, 350); // band 1: quit
        assertEquals(2, GameCanvas.screenState);
    }
}
