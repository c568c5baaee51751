// Brand logos (src/test/resources/brand.jad): /brand0.png, /brand1.png on the class path are shown two seconds each, then the start goes on to the title.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

public class BrandLogoTest {
    /** target/test-classes, where this class is: on the class path the game loads images from. */
    private File dir;

    private void writeLogo(String name, Color colour) throws Exception {
        dir = new File(getClass().getResource("/BrandLogoTest.class").toURI()).getParentFile();
        BufferedImage logo = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = logo.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 100, 60);
        g.dispose();
        ImageIO.write(logo, "png", new File(dir, name));
    }

    /** Other test classes (and runs) must start without logos. */
    @After
    public void removeLogos() {
        new File(dir, "brand0.png").delete();
        new File(dir, "brand1.png").delete();
    }

    @Test
    public void logosShowTwoSecondsEachThenTheTitle() throws Exception {
        writeLogo("brand0.png", Color.RED);
        writeLogo("brand1.png", Color.GREEN);
        EmulatorHarness.boot("src/test/resources/brand.jad");
        GameCanvas canvas = new GameCanvas();
        String screens = "";
        String logos = "";
        long[] seen = new long[3]; // first frame of the red logo, of the green one, and after them
        long start = System.currentTimeMillis();
        while (canvas.screenState != 12 && System.currentTimeMillis() - start < 20000) {
            if (canvas.screenState == 17) EmulatorHarness.press(canvas, -5);
            else canvas.paint(EmulatorHarness.graphics());
            if (!screens.endsWith(" " + canvas.screenState)) screens += " " + canvas.screenState;
            int rgb = EmulatorHarness.pixel(180, 320);
            int logo = canvas.screenState != 29 ? 2 : rgb == 0xFF0000 ? 0 : rgb == 0x00FF00 ? 1 : -1;
            if (logo >= 0 && seen[logo] == 0 && (logo < 2 || seen[1] != 0)) {
                seen[logo] = System.currentTimeMillis();
                logos += " " + logo;
            }
            Thread.sleep(10);
        }
        // The first start asks for sound after loading, shows the logos, and loads and asks again.
        assertEquals(" 3 10 11 19 17 29 10 11 19 17 12", screens);
        assertEquals(" 0 1 2", logos);
        assertTrue("red two seconds or more", seen[1] - seen[0] >= 1950);
        assertEquals("green two seconds", 2, (seen[2] - seen[1] + 200) / 1000);
    }
}
