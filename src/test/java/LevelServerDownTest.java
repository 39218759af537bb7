import org.junit.Test;

import static org.junit.Assert.*;

// Job 14: with no level server answering, the download fails and play keeps the built-in levels.
public class LevelServerDownTest {
	@Test
	public void aFailedDownloadKeepsTheBuiltInLevels() throws Exception {
		// The proxy points at a port nothing listens on, so every HTTP request fails to connect.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + Phone.freePort());
		Phone.start();
		BrickGameCanvas canvas = Phone.canvas;
		Phone.newLevelsThenHelp();
		// 0 keeps the built-in levels.
		assertEquals(0, canvas.useDownloaded);
		Phone.press(Phone.FIRE);
		Phone.play();
		assertEquals(0, canvas.bricks[0][0].type);
		assertEquals(10, canvas.bricks[0][4].type);
		assertEquals(5, canvas.bricks[1][2].type);
	}
}
