// Test helper: boots MicroEmulator without a window (360x640 device, in-memory RecordStore, a JAD's properties) and paints offscreen.
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

public final class EmulatorHarness {
    /** Milliseconds of vibration the game has asked the device for (Display.vibrate) since the JVM began. */
    public static int vibration;
    /** The last address the game asked the device to open (MIDlet.platformRequest), or null. */
    public static String request;
    /** The 360x640 offscreen screen that {@link #graphics()} draws into. */
    public static Image screen;
    private static Emulator emulator;

    /**
     * Boots the emulator once, then for each call: reads the JAD file's properties (what
     * getAppProperty returns), starts from an empty RecordStore, and constructs Shell, which sets
     * Shell.sInstance. Construct GameCanvas after this.
     */
    public static Shell boot(String jadPath) throws Exception {
        if (emulator == null) {
            System.setProperty("java.awt.headless", "true");
            emulator = new Emulator();
            emulator.initParams(new ArrayList<String>(Arrays.asList("--resizableDevice", "360", "640")), null, VibratingDevice.class);
            screen = Image.createImage(360, 640);
        }
        emulator.readJad(jadPath);
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(emulator);
        Shell shell = new Shell();
        MIDletBridge.setCurrentMIDlet(shell);
        return shell;
    }

    /** A Graphics on {@link #screen} (clip = whole screen), for canvas.paint(g). */
    public static Graphics graphics() {
        return screen.getGraphics();
    }

    /** Paints n frames, as Shell's frame loop does. */
    public static void frames(GameCanvas canvas, int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(graphics());
        }
    }

    /** Presses and releases a key, with a few frames between and after. */
    public static void press(GameCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        frames(canvas, 3);
        canvas.keyReleased(keyCode);
        frames(canvas, 3);
    }

    /** Touches the screen at (x, y) and lifts, with a few frames between and after. */
    public static void touch(GameCanvas canvas, int x, int y) {
        canvas.pointerPressed(x, y);
        frames(canvas, 3);
        canvas.pointerReleased(x, y);
        frames(canvas, 3);
    }

    /**
     * Paints from the start through the sound prompt and the title, answering each with fire, up to
     * the main menu. The first frame enters the start screen (screenState is static: it may still
     * hold an earlier canvas's).
     */
    public static GameCanvas toMainMenu(GameCanvas c) {
        frames(c, 1);
        boolean prompt = false;
        for (int i = 0; i < 300 && c.screenState != 2; i++) {
            frames(c, 5);
            prompt |= c.screenState == 17;
            if (c.screenState == 17 || c.screenState == 12) {
                press(c, -5);
            }
        }
        frames(c, 20);
        org.junit.Assert.assertTrue("sound prompt", prompt);
        org.junit.Assert.assertEquals("main menu", 2, c.screenState);
        return c;
    }

    /** The 0xRRGGBB colour of one pixel of {@link #screen}. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Writes {@link #screen} to a PNG file, to look at what a test drew. */
    public static void save(String pngPath) throws Exception {
        BufferedImage out = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[360 * 640];
        screen.getRGB(rgb, 0, 360, 0, 0, 360, 640);
        out.setRGB(0, 0, 360, 640, rgb, 0, 360);
        ImageIO.write(out, "png", new File(pngPath));
    }

    /** MicroEmulator's J2SE device, which here adds up the vibration asked for instead of ignoring it. */
    public static final class VibratingDevice extends J2SEDevice {
        public boolean vibrate(int duration) {
            vibration += duration;
            return true;
        }
    }

    private static final class Emulator extends Common {
        Emulator() {
            super(new Context());
        }

        void readJad(String path) throws Exception {
            jad.clear();
            InputStream in = new FileInputStream(path);
            try {
                jad.read(in);
            } finally {
                in.close();
            }
        }
    }

    /** What MicroEmulator's own headless launcher uses: no window, J2SE drawing and fonts. */
    private static final class Context implements EmulatorContext {
        private final DisplayComponent display = new NoUiDisplayComponent();
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return display;
        }

        public InputMethod getDeviceInputMethod() {
            return input;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fonts;
        }

        public InputStream getResourceAsStream(String name) {
            return EmulatorHarness.class.getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            request = url;
            return false;
        }
    }
}
