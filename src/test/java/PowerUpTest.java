/*
 * Checks power-ups by building a PowerUp at the paddle and calling checkCatch, which applies its
 * effect at once, and also by letting the game thread drop one from a real brick. Kinds run from 0
 * to 9, and score changes are multiplied by the canvas's scoreFactor.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// Jobs 5 and 6: power-ups falling from bricks, their ten effects, and the laser guns.
public class PowerUpTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void aPowerUpFallsFromItsBrickAndTheCatchApplies() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		int lives = canvas.lives;
		BrickGameCanvas.Brick brick = canvas.bricks[12][4];
		// The brick at row 12, column 4, becomes a one-hit brick carrying kind 6, which adds a
		// life; the paddle is moved under its power-up so the fall ends in a catch.
		canvas.bricks[12][4] = brick = canvas.new Brick(brick.x, brick.y, 1, 1, 6);
		brick.hasPowerUp = true;
		BrickGameCanvas.setPaddleX(canvas, brick.powerUp.x);
		int y = brick.powerUp.y;
		brick.hit();
		assertTrue(brick.powerUp.falling);
		PowerUp powerUp = brick.powerUp;
		Phone.waitFor("the power-up falling", () -> powerUp.y > y);
		Phone.waitFor("the power-up caught", () -> canvas.lives == lives + 1);
		assertFalse(powerUp.falling);
	}

	@Test
	public void eachCaughtPowerUpAppliesItsEffectAndScore() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		int factor = canvas.scoreFactor;
		int score = canvas.score;
		catchPowerUp(canvas, 0);
		// Kind 0 widens the paddle to image 2, and the paddle width follows that image; a second
		// kind 0 at that size keeps it and pays 2468 times the factor instead.
		assertEquals(2, BrickGameCanvas.getPaddleImageIndex(canvas));
		assertEquals(BrickGameCanvas.getPaddleImages(canvas)[2].getWidth(), BrickGameCanvas.getPaddleWidth(canvas));
		catchPowerUp(canvas, 0);
		assertEquals(2, BrickGameCanvas.getPaddleImageIndex(canvas));
		assertEquals(score += 2468 * factor, canvas.score);
		catchPowerUp(canvas, 1);
		assertEquals(1, BrickGameCanvas.getPaddleImageIndex(canvas));
		// Kind 1 shrinks the paddle to image 1 and takes away 1234 times the factor.
		assertEquals(score -= 1234 * factor, canvas.score);
		catchPowerUp(canvas, 2);
		// Kind 2 makes the ball piercing with image 2; kind 3 turns on the guide and keeps that
		// ball image.
		assertTrue(canvas.piercingBall);
		assertEquals(2, BrickGameCanvas.getBallImageIndex(canvas));
		assertEquals(score += 1923 * factor, canvas.score);
		catchPowerUp(canvas, 3);
		assertTrue(canvas.showPaddleGuide);
		assertEquals(2, BrickGameCanvas.getBallImageIndex(canvas));
		assertEquals(score += 1678 * factor, canvas.score);
		int speed = BrickGameCanvas.getPaddleSpeed(canvas);
		catchPowerUp(canvas, 4);
		assertTrue(canvas.gunsEnabled);
		// Kind 4 turns the guns on and adds one to the paddle speed.
		assertEquals(speed + 1, BrickGameCanvas.getPaddleSpeed(canvas));
		int lives = canvas.lives;
		catchPowerUp(canvas, 6);
		assertEquals(lives + 1, canvas.lives);
		// Kinds 6 and 7 together leave the lives where they were and add 1500 times the factor
		// between them; kind 7 on a score of 10 leaves 0.
		catchPowerUp(canvas, 7);
		assertEquals(lives, canvas.lives);
		assertEquals(score += 1500 * factor, canvas.score);
		canvas.score = 10;
		catchPowerUp(canvas, 7);
		assertEquals(0, canvas.score);
	}

	@Test
	public void revealBlowsUpEveryBomb() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		catchPowerUp(canvas, 5);
		// Kind 5 sets every bomb (type 9) off; the wait scans the grid until no bomb has hits
		// left.
		Phone.waitFor("every bomb gone", () -> {
			for (BrickGameCanvas.Brick[] row : canvas.bricks) {
				for (BrickGameCanvas.Brick brick : row) {
					if (brick.type == 9 && brick.hits != 0) {
						return false;
					}
				}
			}
			return true;
		});
	}

	@Test
	public void fasterAndSlowerChangeEachComponentsMagnitudeWithinBounds() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		Ball ball = canvas.balls[0];
		// Worked: kind 8 adds one to the size of each component and keeps its sign, so -5,9
		// becomes -6,10, and a size of 10 is the cap. Kind 9 takes one off, so -6,5 becomes -5,4,
		// and 4 is the floor.
		ball.dx = -5;
		ball.dy = 9;
		catchPowerUp(canvas, 8);
		assertEquals(-6, ball.dx);
		assertEquals(10, ball.dy);
		ball.dx = -10;
		catchPowerUp(canvas, 8);
		assertEquals(-10, ball.dx);
		assertEquals(10, ball.dy);
		ball.dx = -6;
		ball.dy = 5;
		catchPowerUp(canvas, 9);
		assertEquals(-5, ball.dx);
		assertEquals(4, ball.dy);
		ball.dx = -4;
		catchPowerUp(canvas, 9);
		assertEquals(-4, ball.dx);
		assertEquals(4, ball.dy);
	}

	@Test
	public void aMissedPowerUpIsDroppedBelowThePaddle() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		int score = canvas.score;
		// A power-up 20 pixels below the paddle's y is past the paddle: checkCatch stops its fall
		// and scores nothing.
		PowerUp powerUp = new PowerUp(canvas, 1, BrickGameCanvas.getPaddleY(canvas) + 20, 0);
		powerUp.falling = true;
		powerUp.checkCatch();
		assertFalse(powerUp.falling);
		assertEquals(score, canvas.score);
	}

	@Test
	public void withGunsFireShootsAPairOfBulletsThatBreakBricks() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		catchPowerUp(canvas, 4);
		// Pressed with no wait so that the bullets can be counted in flight: a pair appears, and
		// then both are spent.
		Phone.press(Phone.FIRE, 0);
		Phone.waitFor("a pair of bullets", () -> canvas.activeBullets == 2);
		Phone.waitFor("both bullets spent", () -> canvas.activeBullets == 0);

		BrickGameCanvas.Brick brick = canvas.new Brick(40, 40, 2, 1, 0);
		// A bullet inside the brick's area breaks it by the same score rule: type 2 gives 2*18+15
		// = 51.
		FallingItem bullet = new FallingItem(45, 45, 1);
		bullet.active = true;
		int score = canvas.score;
		assertTrue(brick.hitBy(bullet));
		assertEquals(0, brick.hits);
		assertEquals(score + 2 * 18 + 15, canvas.score);
	}

	private static void catchPowerUp(BrickGameCanvas canvas, int kind) {
		// The power-up is made right at the paddle's centre and height, so checkCatch counts it as
		// caught.
		new PowerUp(canvas, BrickGameCanvas.getPaddleX(canvas), BrickGameCanvas.getPaddleY(canvas), kind).checkCatch();
	}
}
