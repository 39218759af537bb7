/*
 * Runs the score server from stubs as a separate process on a free port and sends the MIDlet's
 * HTTP through it by setting http.proxyHost and http.proxyPort before the MIDlet starts. The
 * server's first output line names its port; a daemon thread then collects every later line, so a
 * test can wait for the server's own report of a kept score.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// Jobs 14 (Get New Levels) and 8 (submit) against the stand-in score server, started as the
// README starts it, with the game's URLs sent to it through the JVM's proxy settings.
public class ScoreServerTest {
	private static Process server;
	/**
	 * Filled by the reader thread and read by the test thread, hence a copy-on-write list.
	 */
	private static final List<String> serverLines = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		int port = Phone.freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port)
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Reading this line blocks until the server prints its start message, so the MIDlet only
		// starts once the server is listening.
		assertTrue(out.readLine().contains("" + port));
		Thread reader = new Thread(() -> out.lines().forEach(serverLines::add));
		reader.setDaemon(true);
		reader.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		Phone.start();
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	@Test
	public void newLevelsAreDownloadedWhenHelpOpensAndPlayBuildsThem() throws Exception {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.newLevelsThenHelp();
		// useDownloaded is 2 after a download that worked, while it stays 0 when no server
		// answers.
		assertEquals(2, canvas.useDownloaded);
		Phone.press(Phone.FIRE);
		Phone.play();
		String served = new String(Files.readAllBytes(Paths.get("stubs", "levels.txt")), "US-ASCII");
		assertServedLevel(canvas, served);
		// The level after the last slot that the download filled is the served one again.
		int last = canvas.level = BrickGameCanvas.gridRows;
		Phone.clearLevel(canvas);
		Phone.waitFor("the next level built", () -> canvas.level == last + 1 && !canvas.levelStarted);
		assertServedLevel(canvas, served);
	}

	private static void assertServedLevel(BrickGameCanvas canvas, String served) {
		for (int row = 0; row < BrickGameCanvas.gridRows; row++) {
			for (int col = 0; col < BrickGameCanvas.gridCols; col++) {
				// Each row starts every 10 characters in the served text; a digit is that brick's
				// type, and '-' means type 10.
				char cell = served.charAt(row * 10 + col);
				assertEquals(row + "," + col, cell == '-' ? 10 : cell - '0', canvas.bricks[row][col].type);
			}
		}
	}

	@Test
	public void aSubmittedScoreIsKeptByTheServerAndAnswered() {
		BrickGameCanvas canvas = Phone.canvas;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The game prints the server's reply to System.out, so the output is captured here and
		// restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			Phone.loseLastBall();
			int score = canvas.score;
			Phone.typeName("BO");
			Phone.waitFor("the menu", () -> canvas.state == 9);
			// The name typed as BO reaches the server as Bo; it is the first score this server
			// holds, so the reply ranks it 1 of 1.
			String kept = "kept score=" + score + " name=Bo level=1 games=1";
			Phone.waitFor(kept, () -> serverLines.contains(kept));
			assertTrue(printed.toString().contains("Reply from score submissionBo ranks 1 of 1"));
		} finally {
			System.setOut(console);
		}
	}
}
