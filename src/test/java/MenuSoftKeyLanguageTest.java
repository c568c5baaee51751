// src/test/resources/softkeys.jad (ms-skPos "1", ms-multiLang "1"): swapped soft keys and the options' language row.
// GameCanvas reads these properties once per JVM, so this is a class of its own.
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class MenuSoftKeyLanguageTest extends MenuSteps {
    /** Picks ENGLISH on the first run's language list, then restarts (same record store) up to the main menu. */
    static void restartedMainMenu() throws Exception {
        EmulatorHarness.boot("src/test/resources/softkeys.jad");
        c = new GameCanvas();
        waitFor(3);
        key(-7); // the right soft key picks in this layout
        assertEquals(1, RecordStore.openRecordStore("CCR", false).getRecord(1)[3]);
        c = new GameCanvas();
        waitFor(17);
        key(-5);
        waitFor(12);
        key(-5);
        waitFor(2);
    }

    @Test
    public void softKeysAreSwapped() throws Exception {
        restartedMainMenu();
        assertEquals(1, c.softKeyMode);
        key(-4);
        key(-4);
        key(-7); // right: pick OPTIONS
        assertEquals(15, GameCanvas.screenState);
        key(-6); // left: the back that setSoftKeys(0, 2) names
        EmulatorHarness.frames(c, 2);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void languageRowOpensTheListAndTheChoiceIsSaved() throws Exception {
        restartedMainMenu();
        pick(2);
        pick(4); // sound effects, music, vibration, touch keys, language, reset
        assertEquals("language list", 3, GameCanvas.screenState);
        assertEquals("touch keys untouched", 1, c.touchKeysShown);
        pick(1); // FRANCAIS
        assertEquals(15, GameCanvas.screenState);
        assertEquals(2, GameCanvas.languageIndex);
        assertEquals(2, RecordStore.openRecordStore("CCR", false).getRecord(1)[3]);
    }
}
