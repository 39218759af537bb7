/*
 * Changes options through the options screen with key presses, as a player would, and then checks
 * the canvas and SoundPlayer. The helpers move the row cursor by fixed numbers of presses, so they
 * need the screen to open on the same row each time.
 */
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// Job 11: difficulty and sound; job 15: nothing plays while sound is off.
public class OptionsTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void difficultySetsLivesAndSpeedAndStaysWithinOneToFive() {
		BrickGameCanvas canvas = Phone.canvas;
		// Worked values: difficulty 4 gives 3 lives and x speed 4, difficulty 1 gives 5 lives and
		// speed 2, and difficulty 3 gives 4 lives and score factor 1.
		setDifficulty(canvas, 4);
		Phone.play();
		assertEquals(3, canvas.lives);
		assertEquals(4, BrickGameCanvas.getBallSpeedX(canvas));
		setDifficulty(canvas, 1);
		Phone.play();
		assertEquals(5, canvas.lives);
		assertEquals(2, BrickGameCanvas.getBallSpeedX(canvas));
		setDifficulty(canvas, 3);
		Phone.play();
		assertEquals(4, canvas.lives);
		assertEquals(1, canvas.scoreFactor);
	}

	@Test
	public void soundOffStopsTheMusicAndNothingPlaysUntilItIsOn() {
		BrickGameCanvas canvas = Phone.canvas;
		SoundPlayer sound = Phone.midlet.sound;
		openOptions(canvas);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertFalse(canvas.soundOn);
		assertTrue(sound.muted);
		assertNotEquals(Player.STARTED, sound.player.getState());
		leaveOptions(canvas);
		Phone.play();
		// With sound off, a launch that would bounce must leave the level music stopped and create
		// no bounce player at all.
		Phone.press(Phone.FIRE);
		Phone.sleep(500);
		assertNotEquals(Player.STARTED, sound.player.getState());
		assertNull(sound.bouncePlayer);

		openOptions(canvas);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue(canvas.soundOn);
		assertFalse(sound.muted);
		assertEquals(Player.STARTED, sound.player.getState());
		leaveOptions(canvas);
	}

	private static void openOptions(BrickGameCanvas canvas) {
		Phone.toMenu();
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("options", () -> canvas.inOptions);
	}

	// Down to the exit row, and fire leaves.
	private static void leaveOptions(BrickGameCanvas canvas) {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu", () -> !canvas.inOptions && canvas.state == 9);
	}

	private static void setDifficulty(BrickGameCanvas canvas, int difficulty) {
		openOptions(canvas);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		// Five LEFT presses reach the lower bound from any difficulty from 1 to 5, and the assert
		// shows it stops at 1; then difficulty - 1 RIGHT presses count up, so 4 needs three
		// presses.
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.LEFT);
		}
		assertEquals(1, canvas.difficulty);
		for (int i = 1; i < difficulty; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(difficulty, canvas.difficulty);
		leaveOptions(canvas);
	}
}
