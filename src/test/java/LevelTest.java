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
		int score = clearLevel(canvas);
		Phone.waitFor("level 2 and its bonus", () -> canvas.level == 2 && canvas.score == score + 2000);
		assertEquals(speed, BrickGameCanvas.getBallSpeedX(canvas));
		Phone.waitFor("the bricks slid in", () -> !canvas.introPhase && canvas.state == 1);
		int second = clearLevel(canvas);
		Phone.waitFor("level 3 and its bonus", () -> canvas.level == 3 && canvas.score == second + 3000);
		assertEquals(speed + 1, BrickGameCanvas.getBallSpeedX(canvas));
		assertFalse(canvas.balls[0].launched);
	}

	@Test
	public void theMoveFromLevel49To50BuildsLevel50() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		canvas.level = 49;
		int score = clearLevel(canvas);
		Phone.waitFor("level 50 built", () -> canvas.level == 50 && canvas.score == score + 50000 && !canvas.levelStarted);
		assertEquals(3, canvas.bricks[0][0].type);
		assertEquals(9, canvas.bricks[1][0].type);
	}

	// Breaks every breakable brick through the game's own hit rule, with the game paused so that
	// no frame runs meanwhile; returns the score then.
	private static int clearLevel(BrickGameCanvas canvas) {
		Phone.command(Phone.midlet.pauseCommand);
		Phone.sleep(150);
		for (BrickGameCanvas.Brick[] row : canvas.bricks) {
			for (BrickGameCanvas.Brick brick : row) {
				brick.hasPowerUp = false;
				while (brick.hits > 0) {
					brick.hit();
				}
			}
		}
		int score = canvas.score;
		Phone.command(Phone.midlet.returnCommand);
		return score;
	}
}
