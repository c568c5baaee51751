// The MIDlet: creates the game canvas once, shows it, and runs the frame loop that repaints it every ~50 ms.
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Shell extends MIDlet implements Runnable {
    /** Set before GameCanvas is first touched: its static block reads the application properties. */
    public static Shell sInstance;
    private GameCanvas canvas;
    /** Frames of demo play left, counted down while a demo game is on screen 1; 0 when no demo runs. */
    private int demoFrames;

    public Shell() {
        sInstance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    /** The frame loop: all game logic runs inside paint. Ends the MIDlet when the exit flag is raised. */
    public void run() {
        while (GameCanvas.instance.exitRequested == 0) {
            long frameStart = System.currentTimeMillis();
            try {
                GameCanvas.repaintNow();
                countDemo();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            long rest = 50 - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
        SoundPlayer.stop();
        notifyDestroyed();
    }

    /** Called when a trial game starts: it may be played for 60 seconds (1200 frames of the loop). */
    public void startDemo() {
        demoFrames = 60 * 20;
    }

    /**
     * One frame of the loop. Only frames of play count (screen 1 with no help message held: not the
     * pause menu, the resume prompt or the screens between stages). When the last one has passed
     * the demo ends as the game's own trial exits do: the trial-over screen 32.
     */
    void countDemo() {
        if (demoFrames > 0 && GameCanvas.screenState == 1 && GameCanvas.instance.messageVisible == 0 && --demoFrames == 0) {
            GameCanvas.instance.validateRegistration();
            GameCanvas.instance.nextScreen = 32;
        }
    }

    protected void pauseApp() {
        // As when the canvas is hidden: the next paint opens the resume prompt.
        GameCanvas.pauseRequested = true;
    }

    protected void destroyApp(boolean unconditional) {
        SoundPlayer.stop();
    }
}
