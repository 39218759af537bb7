import javax.microedition.lcdui.Display;

// Puts the game canvas on the phone's display when the MIDlet starts.
public final class ScreenManager {

	/**
	 * Only the canvas is used here; setCurrent makes it the visible screen.
	 */
	public ScreenManager(Display display, BrickGameCanvas canvas, SoundPlayer sound) {
		display.setCurrent(canvas);
	}
}
