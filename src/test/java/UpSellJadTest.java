// Up-sell variant (src/test/resources/upsell.jad, ms-upSell 2): the extra main-menu row, its text screen and the open-link prompt.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpSellJadTest {
    @Test
    public void moreGamesRowLeadsToTextThenLinkPrompt() throws Exception {
        EmulatorHarness.boot("src/test/resources/upsell.jad");
        GameCanvas canvas = new GameCanvas();
        EmulatorHarness.toMainMenu(canvas); // sound prompt NO, title, main menu
        EmulatorHarness.press(canvas, -5); // first row: MORE GAMES
        assertEquals("up-sell text", 27, canvas.screenState);
        assertTrue("text 201", canvas.wrappedLines[1].startsWith("ON OUR WEBSITE."));
        EmulatorHarness.press(canvas, -5);
        assertEquals("open link?", 28, canvas.screenState);
        EmulatorHarness.press(canvas, -5); // YES: platformRequest(ms-upSellUrl)
        assertEquals("stays on the prompt", 28, canvas.screenState);
        EmulatorHarness.press(canvas, -4); // NO
        EmulatorHarness.press(canvas, -5);
        assertEquals("back to the menu", 2, canvas.screenState);
    }
}
