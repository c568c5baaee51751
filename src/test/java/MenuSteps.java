// Steps shared by the menu tests: boot to the main menu, keys and touches with the frames a player leaves between.
// Menus move with -3/-4 (the game reads LEFT/RIGHT, or 4/6, as previous/next row) and pick with fire -5.
import static org.junit.Assert.assertEquals;

public class MenuSteps {
    static GameCanvas c;

    /** Boots with Shell.jad and answers the sound prompt (NO, or YES with audio) and the title, up to the main menu. */
    static void mainMenu(boolean audio) throws Exception {
        EmulatorHarness.boot("Shell.jad");
        GameCanvas.volumeStep = 0; // statics live once per JVM; a fresh start has volume step 0
        c = new GameCanvas();
        waitFor(17);
        if (audio) {
            key(-3);
        }
        key(-5);
        waitFor(12);
        key(-5);
        waitFor(2);
    }

    static void waitFor(int screen) {
        for (int i = 0; i < 400 && GameCanvas.screenState != screen; i++) {
            EmulatorHarness.frames(c, 1);
        }
        assertEquals("screen", screen, GameCanvas.screenState);
    }

    /** A key press once the screen's entry delay is over, as a player would. */
    static void key(int code) {
        EmulatorHarness.frames(c, 12);
        EmulatorHarness.press(c, code);
    }

    /** Moves the cursor down n rows and picks. */
    static void pick(int rows) {
        for (int i = 0; i < rows; i++) {
            key(-4);
        }
        key(-5);
        EmulatorHarness.frames(c, 2);
    }

    /** PLAY, act 1, the story skipped with its soft key, the intro, into the game. */
    static void startAct1() {
        key(-5);
        key(-5);
        for (int i = 0; i < 20 && GameCanvas.screenState != 9; i++) {
            key(-7);
        }
        key(-5);
        waitFor(1);
    }

    /** A touch, then the frames the touch cooldown takes to confirm it. */
    static void touch(int x, int y) {
        EmulatorHarness.frames(c, 12);
        EmulatorHarness.touch(c, x, y);
        EmulatorHarness.frames(c, 12);
    }
}
