// Trial variant (src/test/resources/trial.jad, ms-demoMode 2): demo rows, demo start, demo game, trial-over screen, and no saving.
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class TrialJadTest {
    /** The save record as the trial's first start made it. */
    private static byte[] atStart;

    /** Boots the trial, answers the start-up screens and starts the demo game from the trial menu. */
    private static GameCanvas demoGame(String jad) throws Exception {
        EmulatorHarness.boot(jad);
        GameCanvas canvas = new GameCanvas();
        RecordStore store = RecordStore.openRecordStore("CCR", false);
        atStart = store.getRecord(1);
        store.closeRecordStore();
        EmulatorHarness.toMainMenu(canvas); // sound prompt NO, title, main menu
        assertEquals("GET FULL GAME", GameCanvas.messages[185]);
        EmulatorHarness.press(canvas, -4); // next row: PLAY DEMO
        EmulatorHarness.press(canvas, -5);
        assertEquals("demo start", 31, canvas.screenState);
        EmulatorHarness.press(canvas, -5);
        assertEquals("stage intro", 9, canvas.screenState);
        EmulatorHarness.press(canvas, -5);
        EmulatorHarness.frames(canvas, 40);
        assertEquals("demo game", 1, canvas.screenState);
        return canvas;
    }

    private static void assertNothingSaved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("CCR", false);
        assertArrayEquals("never written", atStart, store.getRecord(1));
        store.closeRecordStore();
    }

    /** Quits the demo game through the pause menu's EXIT DEMO and its YES. */
    static GameCanvas quitDemo(String jad) throws Exception {
        GameCanvas canvas = demoGame(jad);
        EmulatorHarness.press(canvas, -7); // pause
        EmulatorHarness.frames(canvas, 12);
        assertEquals("pause", 13, canvas.screenState);
        EmulatorHarness.press(canvas, -3); // previous row wraps to the last: EXIT DEMO
        EmulatorHarness.press(canvas, -5);
        assertEquals("exit demo?", 26, canvas.screenState);
        EmulatorHarness.press(canvas, -3); // YES
        EmulatorHarness.press(canvas, -5);
        assertEquals("trial over", 32, canvas.screenState);
        return canvas;
    }

    @Test
    public void quittingTheDemoShowsTrialOverAndNothingIsSaved() throws Exception {
        GameCanvas canvas = quitDemo("src/test/resources/trial.jad");
        assertTrue(canvas.wrappedLines[0].startsWith("THE DEMO IS OVER. CHOOSE BUY"));
        EmulatorHarness.frames(canvas, 12);
        EmulatorHarness.press(canvas, -5); // BUY
        assertEquals("http://example.com/buy", EmulatorHarness.request);

        assertEquals("language 1 chosen at the start", 1, canvas.saveData[3]);
        assertNothingSaved();
    }

    @Test
    public void demoEndsOnTrialOverAfterSixtySecondsOfPlay() throws Exception {
        GameCanvas canvas = demoGame("src/test/resources/trial.jad");
        Shell shell = Shell.sInstance;
        // Shell's loop: a paint, then the demo count. Fire answers messages and the screens between stages.
        int played = 0;
        for (int step = 0; played < 1199; step++) {
            if (step == 100) {
                EmulatorHarness.press(canvas, -7);
                for (int i = 0; i < 600; i++) {
                    EmulatorHarness.frames(canvas, 1);
                    shell.countDemo(); // thirty paused seconds do not count
                }
                assertEquals("pause", 13, canvas.screenState);
                EmulatorHarness.press(canvas, -5);
            }
            boolean hold = canvas.screenState != 1 || canvas.messageVisible != 0;
            if (hold && step % 2 == 0) canvas.keyPressed(-5);
            else canvas.keyReleased(-5);
            EmulatorHarness.frames(canvas, 1);
            shell.countDemo();
            if (canvas.screenState == 1 && canvas.messageVisible == 0) played++;
        }
        assertTrue("still playing", canvas.screenState != 32 && canvas.nextScreen != 32);
        for (int i = 0; i < 100 && canvas.nextScreen != 32; i++) {
            EmulatorHarness.frames(canvas, 1);
            shell.countDemo();
        }
        EmulatorHarness.frames(canvas, 1);
        assertEquals("trial over after 1200 frames of play", 32, canvas.screenState);
        assertNothingSaved();
    }
}
