import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// The phone for the tests: starts the MIDlet in this JVM as the host does, and gives it keys and
// menu commands as a player would.
final class Phone {
	/**
	 * Key codes given to the emulator's keyPressed, which the canvas reads as up, down, left,
	 * right and fire.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static DredBrick midlet;
	static BrickGameCanvas canvas;

	// Each test class runs in a JVM of its own (see the pom), so the MIDlet starts once a class.
	static void start() {
		// The system class loader gives the MIDlet the tests' own classes, so the casts below
		// hold.
		Headless.main(new String[] {"--usesystemclassloader", "DredBrick"});
		midlet = (DredBrick) MIDletBridge.getCurrentMIDlet();
		canvas = (BrickGameCanvas) DredBrick.display.getCurrent();
		// hasFrame means the menu has been drawn at least once.
		waitFor("the main menu", () -> canvas.state == 9 && canvas.hasFrame);
	}

	// Back to the main menu as the phone's Main-Menu command takes the player there.
	static void toMenu() {
		if (canvas.state == 1) {
			// Main-Menu rebuilds the grid from this thread; a frame still under way could count
			// the grid as cleared meanwhile and move on a level, so pause and let it end first.
			command(midlet.pauseCommand);
			// A frame is under way while dispatchState is on the game thread's stack.
			waitFor("the frame under way to end", () -> !Arrays.toString(canvas.gameThread.getStackTrace()).contains("dispatchState"));
		}
		command(midlet.mainMenuCommand);
		waitFor("the main menu", () -> canvas.state == 9);
		sleep(300);
	}

	// Play from the main menu, up to the first frame of the level with the ball on the paddle.
	static void play() {
		toMenu();
		press(FIRE);
		// The layout is done and the intro is over.
		waitFor("a level", () -> canvas.state == 1 && !canvas.needsLayout && !canvas.introPhase);
		sleep(100);
	}

	// Get New Levels from the main menu, then Help, which runs the pending download first.
	static void newLevelsThenHelp() {
		toMenu();
		command(midlet.newLevelsCommand);
		assertTrue(canvas.needsDownload);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitFor("help after the download", () -> canvas.state == 3 && canvas.modalActive && !canvas.needsDownload);
	}

	// Breaks every breakable brick through the game's own hit rule, with the game paused so that
	// no frame runs meanwhile; returns the score then.
	static int clearLevel(BrickGameCanvas canvas) {
		command(midlet.pauseCommand);
		// This lets a frame already under way end before the grid is touched.
		sleep(150);
		for (BrickGameCanvas.Brick[] row : canvas.bricks) {
			for (BrickGameCanvas.Brick brick : row) {
				// With no power-up in any brick, none falls to change the score or the paddle.
				brick.hasPowerUp = false;
				// Metal bricks hold -1 hits and are left as they are; the level clears without
				// them.
				while (brick.hits > 0) {
					brick.hit();
				}
			}
		}
		int score = canvas.score;
		command(midlet.returnCommand);
		return score;
	}

	// A port on this machine that nothing listens on now.
	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port. The socket closes on return, so the port is
		// free again.
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	// Play, and lose the last ball: the game is over.
	static void loseLastBall() {
		play();
		canvas.lives = 0;
		// The ball goes from the paddle's line with no lives left, so losing it ends the game.
		canvas.balls[0].y = BrickGameCanvas.getPaddleY(canvas);
		canvas.balls[0].launch();
		// Lives below 0 mean game over; the name entry starts on row 1 with nothing typed.
		waitFor("the name entry", () -> canvas.lives < 0 && canvas.optionRow == 1 && canvas.typedName.isEmpty());
		sleep(200);
	}

	// At game over: left and right pick each letter, fire adds it; down to the choice row, and
	// fire submits.
	static void typeName(String name) {
		for (char letter : name.toCharArray()) {
			// The cursor puts 'A' at 2, so 'C' is at 4.
			int target = letter - 'A' + 2;
			while (canvas.letterCursor != target) {
				press(target > canvas.letterCursor ? RIGHT : LEFT);
			}
			press(FIRE);
		}
		waitFor("the name typed", () -> canvas.typedName.equals(name));
		press(DOWN);
		// Choice 1 on the row below the letters submits the name.
		assertEquals(1, canvas.submitChoice);
		press(FIRE);
	}

	static void press(int key) {
		press(key, 250);
	}

	// A short press: the game thread sees it once, on its next read of the keys.
	static void press(int key, long thenWait) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Press and release go back to back, so a held key is never seen.
		display.keyPressed(key);
		display.keyReleased(key);
		sleep(thenWait);
	}

	static void command(Command c) {
		midlet.commandAction(c, canvas);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 20 ms for up to 15 s. On failure it reports the state and where the game
		// thread stands.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what + ": state " + canvas.state + ", level " + canvas.level
						+ ", lives " + canvas.lives + ", game thread at " + Arrays.toString(canvas.gameThread.getStackTrace()));
			}
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
