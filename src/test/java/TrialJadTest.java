// Trial variant (src/test/resources/trial.jad, ms-demoMode 2): demo rows, demo start, demo game, trial-over screen, and no saving.
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class TrialJadTest {
    @Test
    public void quittingTheDemoShowsTrialOverAndNothingIsSaved() throws Exception {
        EmulatorHarness.boot("src/test/resources/trial.jad");
        GameCanvas canvas = new GameCanvas();
        RecordStore store = RecordStore.openRecordStore("CCR", false);
        byte[] atStart = store.getRecord(1);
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
        EmulatorHarness.press(canvas, -7); // pause
        EmulatorHarness.frames(canvas, 12);
        assertEquals("pause", 13, canvas.screenState);
        EmulatorHarness.press(canvas, -3); // previous row wraps to the last: EXIT DEMO
        EmulatorHarness.press(canvas, -5);
        assertEquals("exit demo?", 26, canvas.screenState);
        EmulatorHarness.press(canvas, -3); // YES
        EmulatorHarness.press(canvas, -5);
        assertEquals("trial over", 32, canvas.screenState);
        assertTrue(canvas.entryLabels[0].startsWith("THE DEMO IS OVER."));

        assertEquals("language 1 chosen at the start", 1, canvas.saveData[3]);
        store = RecordStore.openRecordStore("CCR", false);
        assertArrayEquals("but never written", atStart, store.getRecord(1));
        store.closeRecordStore();
    }
}
