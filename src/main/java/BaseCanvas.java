// Base of the game canvas: a full-screen MIDP Canvas that asks the game to pause when it is hidden.
import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas {
    public BaseCanvas() {
        // Before GameCanvas's constructor reads getWidth/getHeight, so it sees the whole screen.
        setFullScreenMode(true);
    }

    protected void hideNotify() {
        // The next paint opens the resume prompt (a call, a screen lock, the emulator's pause).
        GameCanvas.pauseRequested = true;
    }
}
