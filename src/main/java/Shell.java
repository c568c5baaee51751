// The MIDlet: creates the game canvas once, shows it, and runs the frame loop that repaints it every ~50 ms.
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Shell extends MIDlet implements Runnable {
    /** Set before GameCanvas is first touched: its static block reads the application properties. */
    public static Shell sInstance;
    private GameCanvas canvas;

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

    /** Called when a trial game starts; nothing to do here. */
    public void startDemo() {
    }

    protected void pauseApp() {
        // As when the canvas is hidden: the next paint opens the resume prompt.
        GameCanvas.debugTapped = true;
    }

    protected void destroyApp(boolean unconditional) {
        SoundPlayer.stop();
    }
}
