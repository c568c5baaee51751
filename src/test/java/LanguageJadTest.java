// Languages variant (src/test/resources/multilang.jad, ms-multiLang 1): the language list at first start, the choice saved and used at the next start.
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageJadTest {
    @Test
    public void chosenLanguageLoadsAndIsUsedAtTheNextStart() throws Exception {
        EmulatorHarness.boot("src/test/resources/multilang.jad");
        GameCanvas canvas = new GameCanvas();
        EmulatorHarness.frames(canvas, 12);
        assertEquals("language list", 3, canvas.screenState);
        // Each -4 press moves the list cursor down one row, so three presses reach the fourth row
        // before fire picks it.
        EmulatorHarness.press(canvas, -4);
        EmulatorHarness.press(canvas, -4);
        EmulatorHarness.press(canvas, -4); // ENGLISH, FRANCAIS, ITALIANO, DEUTSCH
        EmulatorHarness.press(canvas, -5);
        assertEquals("de.dat", "SPRACHE", GameCanvas.messages[18]);
        // The loading screen runs for these frames until the sound prompt holds.
        EmulatorHarness.frames(canvas, 230);
        assertEquals("loading, then the sound prompt", 17, canvas.screenState);
        // Fire answers the sound prompt, then the title, after which the main menu appears.
        EmulatorHarness.press(canvas, -5);
        EmulatorHarness.frames(canvas, 12);
        EmulatorHarness.press(canvas, -5);
        EmulatorHarness.frames(canvas, 12);
        assertEquals("main menu", 2, canvas.screenState);

        // Clearing the static strings makes the new canvas load them again, so the German text
        // must come from the saved choice.
        GameCanvas.messages = null;
        GameCanvas restarted = new GameCanvas();
        assertEquals("no language list: loading", 10, restarted.nextScreen);
        assertEquals("SPRACHE", GameCanvas.messages[18]);
    }
}
