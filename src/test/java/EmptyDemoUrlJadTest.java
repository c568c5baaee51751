// Trial variant whose ms-demoUrl is empty (src/test/resources/trial-empty-url.jad): the trial-over text is the one without an address.
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmptyDemoUrlJadTest {
    @Test
    public void anEmptyDemoAddressShowsTheTextWithoutOneAndOpensNothing() throws Exception {
        GameCanvas canvas = TrialJadTest.quitDemo("src/test/resources/trial-empty-url.jad");
        assertTrue(canvas.wrappedLines[0].startsWith("THE DEMO IS OVER. THANK YOU"));
        EmulatorHarness.frames(canvas, 12);
        EmulatorHarness.press(canvas, -5);
        assertNull("no address to open", EmulatorHarness.request);
    }
}
