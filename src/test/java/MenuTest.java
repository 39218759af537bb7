/*
 * Walks the main menu with UP, DOWN and FIRE and checks the state each screen sets: 9 for the
 * menu, 3 for help and 5 for about, with modalActive or showingHighscores marking the open screen.
 * FIRE on each of these screens goes back to the menu.
 */
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// Jobs 1, 2, 9, 10 and 12: start, the main menu, high scores, help and about.
public class MenuTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void startShowsTheMenuWithItsMusic() {
		BrickGameCanvas canvas = Phone.canvas;
		assertSame(canvas, DredBrick.display.getCurrent());
		assertTrue(canvas.assetsLoaded);
		assertTrue(canvas.gameThread.isAlive());
		assertEquals(9, canvas.state);
		assertEquals(Player.STARTED, Phone.midlet.sound.player.getState());
	}

	@Test
	public void upAndDownWrapAndFireOpensTheEntry() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.toMenu();
		// The menu has six entries, 0 to 5: UP from the top lands on 5, and DOWN from 5 wraps to
		// 0.
		Phone.press(Phone.UP);
		assertEquals(5, canvas.menuSelection);
		Phone.press(Phone.DOWN);
		assertEquals(0, canvas.menuSelection);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, canvas.menuSelection);
		Phone.press(Phone.FIRE);
		Phone.waitFor("help", () -> canvas.state == 3 && canvas.modalActive);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu again", () -> canvas.state == 9 && !canvas.modalActive);
	}

	@Test
	public void aboutLeavesOnFire() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.toMenu();
		// Two UPs from the top reach index 4, the about entry.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("about", () -> canvas.state == 5 && canvas.modalActive);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu again", () -> canvas.state == 9 && !canvas.modalActive);
	}

	@Test
	public void highScoresShowTheTopTenHighestFirst() {
		BrickGameCanvas canvas = Phone.canvas;
		RecordStorage scores = new RecordStorage("scoredb666");
		// Records take the form score.games.name; since 5 and 12 share no factor, i*5%12+1 gives
		// each of 1 to 12 once, out of order. For example, i=7 gives 35%12+1 = 12, so
		// 1200.7.Player7, and i=2 gives 10%12+1 = 11, so 1100.2.Player2.
		for (int i = 1; i <= 12; i++) {
			scores.add((i * 5 % 12 + 1) * 100 + "." + i + ".Player" + i);
		}
		Phone.toMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("high scores", () -> canvas.showingHighscores && canvas.hasFrame && canvas.scoreLines != null);
		assertEquals("1200.7.Player7", canvas.scoreLines[0]);
		assertEquals("1100.2.Player2", canvas.scoreLines[1]);
		// All twelve lines are shown, and the loop checks that each line's score, the text before
		// its first dot, is no higher than the one before it.
		assertEquals(12, canvas.scoreLines.length);
		for (int i = 1; i < canvas.scoreLines.length; i++) {
			int before = Integer.parseInt(canvas.scoreLines[i - 1].substring(0, canvas.scoreLines[i - 1].indexOf('.')));
			int now = Integer.parseInt(canvas.scoreLines[i].substring(0, canvas.scoreLines[i].indexOf('.')));
			assertTrue(canvas.scoreLines[i], before >= now);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu again", () -> canvas.state == 9 && !canvas.showingHighscores);
	}
}
