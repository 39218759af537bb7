/*
 * Drives the running MIDlet's menu commands and the canvas's hide and show notifications, then
 * checks the canvas and SoundPlayer fields they change. The MIDlet starts once for the class, and
 * every test first goes back to a known screen through Phone.play or Phone.toMenu, so the tests do
 * not depend on the order they run in.
 */
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// Job 14's commands from the phone's menu, job 15's music and bounce, job 16's interruption.
public class CommandsTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void pauseFreezesTheGameAndStopsTheMusicReturnGoesOn() {
		BrickGameCanvas canvas = Phone.canvas;
		SoundPlayer sound = Phone.midlet.sound;
		Phone.play();
		assertEquals(Player.STARTED, sound.player.getState());
		Phone.command(Phone.midlet.pauseCommand);
		// After a 100 ms settle, a paused game draws no new frames, so the colour sum must be the
		// same 300 ms later; after Return, a changed sum is taken as frames running again.
		Phone.sleep(100);
		int color = canvas.colorR + canvas.colorG + canvas.colorB;
		Phone.sleep(300);
		assertEquals(color, canvas.colorR + canvas.colorG + canvas.colorB);
		assertNotEquals(Player.STARTED, sound.player.getState());
		Phone.command(Phone.midlet.returnCommand);
		Phone.waitFor("frames again", () -> canvas.colorR + canvas.colorG + canvas.colorB != color);
		assertEquals(Player.STARTED, sound.player.getState());
	}

	@Test
	public void mainMenuResetsTheGameAndPlaysTheMenuMusic() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		// Setting level and score by hand makes the reset visible: Main-Menu must bring them back
		// to 1 and 0.
		canvas.level = 7;
		canvas.score = 999;
		Phone.command(Phone.midlet.mainMenuCommand);
		assertEquals(9, canvas.state);
		assertEquals(1, canvas.level);
		assertEquals(0, canvas.score);
		assertFalse(canvas.suspended);
		assertEquals(Player.STARTED, Phone.midlet.sound.player.getState());
	}

	@Test
	public void nudgeChangesTheBallSpeedAStepAtATime() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		Ball ball = canvas.balls[0];
		int dx = ball.dx, dy = ball.dy;
		// A single Nudge may leave the speed unchanged, so it is sent up to 100 times until dx or
		// dy moves; the asserts then require a step of exactly one on at least one component and
		// no more than one on either.
		for (int i = 0; i < 100 && ball.dx == dx && ball.dy == dy; i++) {
			Phone.command(Phone.midlet.nudgeCommand);
		}
		assertFalse(canvas.suspended);
		assertTrue(ball.dx == dx + 1 || ball.dy == dy + 1);
		assertTrue(ball.dx - dx <= 1 && ball.dy - dy <= 1);
	}

	@Test
	public void levelMusicPlaysAndABounceSoundsOverIt() {
		SoundPlayer sound = Phone.midlet.sound;
		Phone.toMenu();
		Player menu = sound.player;
		Phone.play();
		// Starting play replaces the menu's player with a new one and closes the old one.
		assertNotSame(menu, sound.player);
		assertEquals(Player.CLOSED, menu.getState());
		assertEquals(Player.STARTED, sound.player.getState());
		Phone.press(Phone.FIRE);
		Phone.waitFor("a bounce", () -> sound.bouncePlayer != null && sound.bouncePlayer.getState() == Player.STARTED);
		assertEquals(Player.STARTED, sound.player.getState());
	}

	@Test
	public void hiddenTheMusicStopsShownAgainTheLevelMusicComesBack() {
		BrickGameCanvas canvas = Phone.canvas;
		SoundPlayer sound = Phone.midlet.sound;
		Phone.play();
		// Called directly, as the platform calls them when another screen covers the canvas and
		// when it is shown again.
		canvas.hideNotify();
		assertNotEquals(Player.STARTED, sound.player.getState());
		canvas.showNotify();
		assertEquals(Player.STARTED, sound.player.getState());
	}
}
