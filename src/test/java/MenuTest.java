// Options, help, exit, interruptions and sound requests, driven from the main menu through the real canvas.
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class MenuTest extends MenuSteps {
    /** Act 1's best score in the save record: three bytes of score + 10000, each stored minus 128. */
    static int bestScore(byte[] r) {
        return (r[31] + 128) + ((r[32] + 128) << 8) + ((r[33] + 128) << 16) - 10000;
    }

    @Test
    public void soundPromptAndOptionsAreSavedAndSurviveARestart() throws Exception {
        mainMenu(true);
        assertEquals("YES at the prompt: music on", 2, c.saveData[0]);
        pick(2);
        assertEquals("options", 15, GameCanvas.screenState);
        pick(0); // sound effects row: from music on to effects on, volume step 0
        pick(0); // next volume step
        assertEquals(1, c.soundMode);
        assertEquals(75, GameCanvas.getVolume());
        pick(2); // the setting stored in saveData[1]
        pick(1); // controls display (touch keys)
        assertEquals(0, c.vibrationEnabled);
        assertEquals(0, c.touchKeysShown);
        byte[] record = RecordStore.openRecordStore("CCR", false).getRecord(1);
        assertEquals(1, record[0]);
        assertEquals(0, record[1]);
        GameCanvas again = new GameCanvas(); // a restart: the same record store
        assertEquals(1, again.soundMode);
        assertEquals(0, again.vibrationEnabled);
    }

    @Test
    public void resetProgressClearsLevelsAndScoresAfterYes() throws Exception {
        mainMenu(false);
        for (int k : GameCanvas.cheatCodeA) {
            if (k != 0) key(k); // every level open, and the '*' key behind the sequence
        }
        startAct1();
        key(42); // '*' clears the act at once and saves the levels and its score
        waitFor(14);
        for (int i = 0; i < 20 && GameCanvas.screenState != 5; i++) {
            key(-5);
        }
        key(-7);
        waitFor(2);
        byte[] record = RecordStore.openRecordStore("CCR", false).getRecord(1);
        assertEquals("act 2 open", 2, record[11]);
        assertEquals("a new best score", 12500, bestScore(record));
        pick(2);
        pick(4); // options: sound effects, music, vibration, touch keys, reset
        assertEquals("reset confirm", 21, GameCanvas.screenState);
        key(-3);
        key(-5); // YES
        EmulatorHarness.frames(c, 2);
        assertEquals(15, GameCanvas.screenState);
        record = RecordStore.openRecordStore("CCR", false).getRecord(1);
        assertEquals("act 1 open", 1, record[10]);
        assertEquals("act 2 closed", 0, record[11]);
        assertEquals("the default best score", -300, bestScore(record));
    }

    @Test
    public void helpScrollsAndGoesBackToWhereItWasOpened() throws Exception {
        mainMenu(false);
        pick(3);
        assertEquals("help", 16, GameCanvas.screenState);
        assertEquals("the word before a line break", "YOU LAND ON A PLATFORM.", c.wrappedLines[2]);
        assertEquals("a blank line", "", c.wrappedLines[3]);
        key(-4);
        key(-4);
        key(-3);
        assertEquals(1, c.messageScroll);
        key(-7);
        waitFor(2);
        startAct1();
        key(-7); // the pause soft key
        waitFor(13);
        pick(6); // continue, restart, sound effects, music, vibration, touch keys, help
        assertEquals(16, GameCanvas.screenState);
        key(-7);
        waitFor(13);
        // Texts that end in a space or a line break wrap without reading past their end.
        Method wrap = GameCanvas.class.getDeclaredMethod("wrapText", String.class);
        wrap.setAccessible(true);
        for (String text : new String[] {"ARE YOU SURE? ", "ARE YOU SURE?\n"}) {
            wrap.invoke(c, text);
            assertEquals("ARE YOU SURE?", c.wrappedLines[0]);
        }
    }

    @Test
    public void exitNoReturnsAndYesRaisesTheExitFlag() throws Exception {
        mainMenu(false);
        pick(5);
        assertEquals("exit confirm", 8, GameCanvas.screenState);
        key(-5); // the cursor starts on NO
        EmulatorHarness.frames(c, 2);
        assertEquals(2, GameCanvas.screenState);
        assertEquals(0, c.exitRequested);
        pick(5);
        key(-3);
        key(-5);
        assertEquals(1, c.exitRequested);
    }

    @Test
    public void hiddenCanvasPausesAndATouchReturnsToTheSameScreen() throws Exception {
        mainMenu(false);
        pick(2);
        c.hideNotify();
        EmulatorHarness.frames(c, 2);
        assertEquals("resume prompt", 7, GameCanvas.screenState);
        assertEquals(0, c.softKeyRight);
        touch(180, 320);
        assertEquals("options again", 15, GameCanvas.screenState);
        assertEquals(0, c.softKeyLeft);
        assertEquals("back soft key", 2, c.softKeyRight);
        key(-7);
        EmulatorHarness.frames(c, 2);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void soundRequestsReachTheSoundCallUntilSoundIsOff() throws Exception {
        // soundCommand(1, id, 1) keeps the id it hands to SoundPlayer in charCode; the player it
        // starts is SoundPlayer's current one.
        mainMenu(true);
        assertEquals("menu music 1 passed on", 1, c.charCode);
        assertEquals("request taken", -3, c.soundId);
        startAct1();
        assertEquals("stage music 107 + theme 0, less 96", 11, c.charCode);
        Thread.sleep(1500); // SoundPlayer creates and starts the player on its own thread
        assertEquals("stage music started", 107, SoundPlayer.getCurrentPlayer());
        key(-7);
        waitFor(13);
        assertEquals("music stopped in the pause menu", -1, c.soundId);
        pick(3); // the music row, at volume 50: steps to 75, 100, then off
        pick(0);
        pick(0);
        assertEquals(0, c.soundMode);
        c.charCode = 0;
        key(-3);
        key(-3);
        key(-3);
        key(-5); // CONTINUE: the game asks for its music again
        waitFor(1);
        assertEquals("nothing is passed on with sound off", 0, c.charCode);
    }
}
