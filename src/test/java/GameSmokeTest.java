// Smoke test: the game boots in the emulator with the project's JAD and runs frames while keys are pressed.
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameSmokeTest {
    @Test
    public void jadPropertiesReachGetAppProperty() throws Exception {
        Shell shell = EmulatorHarness.boot("Shell.jad");
        assertEquals("1.0.0", shell.getAppProperty("MIDlet-Version"));
        assertEquals("lang.dat", shell.getAppProperty("ms-multiLang"));
        assertEquals("0", shell.getAppProperty("ms-demoMode"));
    }

    @Test
    public void runsFramesWithKeysPressed() throws Exception {
        EmulatorHarness.boot("Shell.jad");
        GameCanvas canvas = new GameCanvas();
        for (int frame = 0; frame < 300; frame++) {
            canvas.paint(EmulatorHarness.graphics());
            if (frame % 10 == 9) {
                canvas.keyPressed(-5);
                canvas.keyReleased(-5);
            }
        }
        assertEquals("exit flag", 0, canvas.exitRequested);
    }
}
