import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

// Job 13: Exit from the main menu ends the MIDlet.
public class ExitTest {
	@Test
	public void exitFromTheMenuEndsTheMIDlet() {
		Phone.start();
		// Up wraps from entry 0 to entry 5, Exit.
		Phone.press(Phone.UP);
		// No wait here; the end is polled instead.
		Phone.press(Phone.FIRE, 0);
		Phone.waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		assertEquals(6, Phone.canvas.state);
	}
}
