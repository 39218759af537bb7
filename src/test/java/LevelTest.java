/*
 * Checks level changes by breaking every breakable brick through Phone.clearLevel and waiting for
 * the game thread to move on. The bonus is the new level times 1000: 2000 on reaching level 2,
 * 3000 on level 3 and 50000 on level 50.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// Job 7: a cleared level moves to the next, with its bonus, speed and bricks.
public class LevelTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void aClearedLevelGivesTheBonusAndEveryThirdLevelAFasterBall() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		int speed = BrickGameCanvas.getBallSpeedX(canvas);
		int score = Phone.clearLevel(canvas);
		Phone.waitFor("level 2 and its bonus", () -> canvas.level == 2 && canvas.score == score + 2000);
		// Ball speed stays the same at level 2 and rises by one at level 3.
		assertEquals(speed, BrickGameCanvas.getBallSpeedX(canvas));
		Phone.waitFor("the bricks slid in", () -> !canvas.introPhase && canvas.state == 1);
		int second = Phone.clearLevel(canvas);
		Phone.waitFor("level 3 and its bonus", () -> canvas.level == 3 && canvas.score == second + 3000);
		assertEquals(speed + 1, BrickGameCanvas.getBallSpeedX(canvas));
		assertFalse(canvas.balls[0].launched);
	}

	@Test
	public void theMoveFromLevel49To50BuildsLevel50() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		// With the level set to 49 by hand, clearing it leads to 50, whose first two rows start
		// with brick types 3 and 9.
		canvas.level = 49;
		int score = Phone.clearLevel(canvas);
		Phone.waitFor("level 50 built", () -> canvas.level == 50 && canvas.score == score + 50000 && !canvas.levelStarted);
		assertEquals(3, canvas.bricks[0][0].type);
		assertEquals(9, canvas.bricks[1][0].type);
	}
}
