// Stand-in sound player: plays "/" + id + ".mid" through javax.microedition.media; the shipped .mid files are silent placeholders.
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {
    private static final Object PLAYING = new Object();
    private static int support = -1;
    private static int requested;
    private static boolean pending;
    private static Thread worker;
    private static volatile Player player;
    private static volatile int playingId = -1;

    /** The audio support level: 3 (music and effects) when a MIDI player can be created, else 0. */
    public static synchronized int getState() {
        if (support < 0) {
            support = 0;
            try {
                Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/2.mid"), "audio/midi").close();
                support = 3;
            } catch (Throwable noAudio) {
            }
        }
        return support;
    }

    /** Plays sound id (1 and 107..114 are music and loop); start(0, n) silences. n is not used. */
    public static synchronized void start(int id, int n) {
        if (getState() == 0) {
            return;
        }
        requested = id;
        pending = true;
        if (worker == null) {
            // Creating a player can take a while on a desktop, so it happens off the paint thread.
            worker = new Thread(new SoundPlayer());
            worker.start();
        }
        SoundPlayer.class.notify();
    }

    /** Silences at once and ends the worker thread (the emulator waits for a MIDlet's threads on exit). */
    public static void stop() {
        synchronized (SoundPlayer.class) {
            pending = false;
            worker = null;
            SoundPlayer.class.notifyAll();
        }
        play(0);
    }

    /** The id of the sound playing, or -1 when none is. */
    public static synchronized int getCurrentPlayer() {
        if (pending) {
            return requested > 0 ? requested : -1;
        }
        Player p = player;
        return p != null && p.getState() == Player.STARTED ? playingId : -1;
    }

    /** The top of the volume scale that GameCanvas.getVolume() (50/75/100) uses. */
    public static int getMaxLevel() {
        return 100;
    }

    public void run() {
        for (;;) {
            int id;
            synchronized (SoundPlayer.class) {
                while (!pending) {
                    try {
                        if (worker != Thread.currentThread()) {
                            return;
                        }
                        SoundPlayer.class.wait();
                    } catch (InterruptedException e) {
                        if (worker == Thread.currentThread()) {
                            worker = null;
                        }
                        return;
                    }
                }
                pending = false;
                id = requested;
            }
            play(id);
        }
    }

    private static void play(int id) {
        synchronized (PLAYING) {
            try {
                if (player != null) {
                    player.close();
                }
            } catch (Throwable e) {
            }
            player = null;
            playingId = -1;
            if (id <= 0) {
                return;
            }
            try {
                Player p = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/" + id + ".mid"), "audio/midi");
                p.realize();
                p.prefetch();
                VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
                if (volume != null) {
                    volume.setLevel(GameCanvas.getVolume());
                }
                if (id == 1 || id >= 107) {
                    p.setLoopCount(-1);
                }
                p.start();
                player = p;
                playingId = id;
            } catch (Throwable missingOrBroken) {
                // that sound is skipped; the game goes on
            }
        }
    }
}
