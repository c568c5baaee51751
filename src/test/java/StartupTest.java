// Start-up as Shell runs it: loading screens with map.bin, sound prompt, title, main menu; the save record across a restart.
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * Each test boots Shell.jad before it builds a GameCanvas, because the canvas constructor reads
 * the CCR record store and picks its first screen, nextScreen, from it.
 */
public class StartupTest {
    @Test
    public void loadingScreensReadMapBin() throws Exception {
        EmulatorHarness.boot("Shell.jad");
        GameCanvas canvas = new GameCanvas();
        assertEquals("start screen", 3, canvas.nextScreen);
        String screens = "";
        // Only paints drive the screens here, with no key input; the loop stops at the sound
        // prompt (17) or after 300 paints, and a state is added only when it differs from the last
        // one added, so the string lists the screens in the order they were entered.
        for (int frame = 0; frame < 300 && canvas.screenState != 17; frame++) {
            canvas.paint(EmulatorHarness.graphics());
            if (!screens.endsWith(" " + canvas.screenState)) {
                screens += " " + canvas.screenState;
            }
        }
        assertEquals(" 3 10 11 19 17", screens);
        assertEquals(8858, canvas.mapSize);
        assertEquals(8184, canvas.chunkOffsets[20]);
        // The test reads map.bin itself, so the assertion below holds only if the loading screens
        // kept every byte of the resource.
        byte[] map = new byte[8858];
        new DataInputStream(getClass().getResourceAsStream("/map.bin")).readFully(map);
        assertArrayEquals(map, canvas.levelBytes);
    }

    @Test
    public void soundPromptTitleAndMainMenuThenRestartKeepsTheChoice() throws Exception {
        EmulatorHarness.boot("Shell.jad");
        GameCanvas canvas = new GameCanvas();
        RecordStore store = RecordStore.openRecordStore("CCR", false);
        // Constructing the canvas writes record 1 at once, holding exactly the bytes of saveData.
        assertArrayEquals("record 1 made on first start", canvas.saveData, store.getRecord(1));
        store.closeRecordStore();
        // 230 frames with no input carry the start-up screens through to the sound prompt.
        EmulatorHarness.frames(canvas, 230);
        assertEquals("sound prompt", 17, canvas.screenState);
        EmulatorHarness.press(canvas, -3); // LEFT is "previous" in the menus: the cursor goes from NO to YES
        EmulatorHarness.press(canvas, -5);
        assertEquals("title", 12, canvas.screenState);
        assertEquals("sound on", 2, canvas.soundMode);
        EmulatorHarness.frames(canvas, 12);
        EmulatorHarness.press(canvas, 55); // any key: '7'
        assertEquals("main menu", 2, canvas.screenState);

        // The new canvas reads the record saved above, so it starts at screen 10 instead of 3.
        GameCanvas restarted = new GameCanvas();
        assertEquals("sound restored", 2, restarted.soundMode);
        assertEquals("language kept: loading first", 10, restarted.nextScreen);
    }

    @Test
    public void saveRecordLongerThanSaveDataIsIgnored() throws Exception {
        EmulatorHarness.boot("Shell.jad");
        RecordStore store = RecordStore.openRecordStore("CCR", true);
        byte[] tooLong = new byte[221];
        tooLong[0] = 2;
        tooLong[3] = 1;
        store.addRecord(tooLong, 0, tooLong.length);
        store.closeRecordStore();
        GameCanvas canvas = new GameCanvas();
        assertEquals("sound default", 0, canvas.soundMode);
        assertEquals("no language: language screen", 3, canvas.nextScreen);
        canvas.paint(EmulatorHarness.graphics());
        assertEquals("first save replaces it", 220, RecordStore.openRecordStore("CCR", false).getRecordSize(1));
    }
}
