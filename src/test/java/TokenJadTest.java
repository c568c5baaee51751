// lang.dat tokens (src/test/resources/tokens.jad): %v is MIDlet-Version, %@ is ms-upSellUrl and %U is ms-demoUrl, without "http://", upper case.
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TokenJadTest {
    private static String text(GameCanvas canvas) {
        String all = "";
        for (int i = 0; i <= canvas.lastLineIndex; i++) all += canvas.wrappedLines[i];
        return all;
    }

    @Test
    public void versionAndUrlsReplaceTheirTokens() throws Exception {
        EmulatorHarness.boot("src/test/resources/tokens.jad");
        GameCanvas canvas = new GameCanvas();
        EmulatorHarness.toMainMenu(canvas); // sound prompt NO, title, main menu
        EmulatorHarness.press(canvas, -4); // PLAY DEMO, then MORE GAMES
        EmulatorHarness.press(canvas, -5);
        assertEquals(27, canvas.screenState);
        assertEquals("MORE GAMES ARE WAITING FOR YOU AT EXAMPLE.COM/GAMES", text(canvas));
        EmulatorHarness.press(canvas, -7); // back
        EmulatorHarness.press(canvas, -3);
        EmulatorHarness.press(canvas, -3); // EXIT DEMO, then ABOUT
        EmulatorHarness.press(canvas, -5);
        assertEquals(16, canvas.screenState);
        assertEquals("JUMPER VERSION 2.3.4", canvas.wrappedLines[0] + " " + canvas.wrappedLines[1]);
        assertEquals("THE DEMO IS OVER. GET THE FULL GAME WITH ALL 21 ACTS AT EXAMPLE.COM/BUY", GameCanvas.messages[181]);
    }
}
