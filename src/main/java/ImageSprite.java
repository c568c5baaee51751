// Image wrapper: loads a PNG by path, or by id as "/" + (id >>> 16) + "_" + (id & 0xFFFF) + ".png", and draws it.
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite {
    public int width;
    public int height;
    private Image image;

    public ImageSprite() {
    }

    /** Throws a RuntimeException when the file is missing. */
    public ImageSprite(String path) {
        try {
            load(path);
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    /** Throws a RuntimeException when the file is missing. */
    public ImageSprite(int id) {
        this("/" + (id >>> 16) + "_" + (id & 0xFFFF) + ".png");
    }

    /** Throws when the file is missing: the brand splash stops at the first missing /brandN.png. */
    public void load(String path) throws IOException {
        image = Image.createImage(path);
        width = image.getWidth();
        height = image.getHeight();
    }

    /** g.drawImage, so the current clip applies; throws when nothing is loaded. */
    public void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }
}
