import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// Job 14: the phone's Exit command ends the MIDlet, in play too.
public class ExitCommandTest {
	@Test
	public void theExitCommandEndsTheMIDlet() {
		Phone.start();
		Phone.play();
		Phone.command(Phone.midlet.exitCommand);
		// Exit stops the game thread and drops it.
		assertNull(Phone.canvas.gameThread);
		// The emulator no longer holds this MIDlet.
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
