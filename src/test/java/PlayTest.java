/*
 * Plays levels with key presses and also works on game objects directly: it builds Brick and Ball
 * objects on the live canvas and hits them, or sets the ball's position and the lives by hand,
 * then waits for the game thread to react. A broken brick adds its type times 18 plus 15 to the
 * score.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// Jobs 3, 4 and 8: playing a level, bricks, losing balls, game over and the stored score.
public class PlayTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void fireSkipsTheIntroLaunchesTheBallAndBricksScore() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.toMenu();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the intro", () -> canvas.state == 1 && !canvas.needsLayout);
		// FIRE during the intro sets abortRequested and ends the intro early; the ball stays on
		// the paddle until the next FIRE.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the level", () -> !canvas.introPhase);
		assertTrue(canvas.abortRequested);
		assertFalse(canvas.balls[0].launched);
		int y = canvas.balls[0].y;
		Phone.press(Phone.FIRE);
		assertTrue(canvas.balls[0].launched);
		assertTrue(canvas.balls[0].y < y);
		Phone.waitFor("a brick broken", () -> canvas.score > 0);
	}

	@Test
	public void leftAndRightMoveThePaddleWithinTheWalls() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		int x = BrickGameCanvas.getPaddleX(canvas);
		Phone.press(Phone.LEFT);
		assertTrue(BrickGameCanvas.getPaddleX(canvas) < x);
		for (int i = 0; i < 40; i++) {
			Phone.press(Phone.LEFT);
		}
		// After forty LEFT presses the paddle rests at the wall, its centre at 10 plus half its
		// width, and the resting ball stays centred on it.
		assertEquals(10 + BrickGameCanvas.getPaddleWidth(canvas) / 2, BrickGameCanvas.getPaddleX(canvas));
		assertEquals(BrickGameCanvas.getPaddleX(canvas) - BrickGameCanvas.ballSize / 2, canvas.balls[0].x);
	}

	@Test
	public void bricksScoreByTypeCrackMetalHoldsAndBombsExplode() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		int score = canvas.score;
		BrickGameCanvas.Brick plain = canvas.new Brick(20, 20, 5, 1, 0);
		plain.hit();
		assertEquals(0, plain.hits);
		// Worked: a one-hit type-5 brick adds 5*18+15 = 105.
		assertEquals(score + 5 * 18 + 15, canvas.score);

		BrickGameCanvas.Brick twoHit = canvas.new Brick(20, 20, 7, 2, 0);
		twoHit.hit();
		assertTrue(twoHit.cracked);
		// The first hit on a two-hit brick only cracks it, so the score stays at the 105 from
		// before; the second hit adds 7*18+15 = 141, for 246.
		assertEquals(score + 105, canvas.score);
		twoHit.hit();
		assertEquals(score + 105 + 7 * 18 + 15, canvas.score);

		BrickGameCanvas.Brick metal = canvas.new Brick(20, 20, 10, -1, 0);
		// A brick made with -1 hits does not break: the hit leaves -1 and adds nothing.
		metal.hit();
		assertEquals(-1, metal.hits);
		assertEquals(score + 246, canvas.score);

		BrickGameCanvas.Brick bomb = canvas.new Brick(20, 20, 9, 2, 0);
		bomb.hit();
		assertTrue(bomb.exploding);
	}

	@Test
	public void aBallBouncesOffABrickItHitsFromBelow() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		BrickGameCanvas.Brick brick = canvas.new Brick(40, 40, 1, 1, 0);
		// A ball on the brick's lower edge counts as a hit: dy flips from 3 to -3, dx stays -2 and
		// the one-hit brick breaks; five pixels lower it misses.
		Ball ball = new Ball(canvas, 45, 40 + brick.height, -2, 3);
		assertTrue(brick.hitBy(ball));
		assertEquals(-3, ball.dy);
		assertEquals(-2, ball.dx);
		assertEquals(0, brick.hits);
		Ball past = new Ball(canvas, 45, 40 + brick.height + 5, -2, 3);
		assertFalse(canvas.new Brick(40, 40, 1, 1, 0).hitBy(past));
	}

	@Test
	public void aBombBlowsUpItsNeighbours() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		BrickGameCanvas.Brick[][] bricks = canvas.bricks;
		for (int col = 0; col < 3; col++) {
			// Row 12, columns 0 to 2, become a bomb (type 9) between two one-hit bricks, each at
			// its old grid position; marking the bomb as exploding lets the game thread break it
			// and both neighbours.
			bricks[12][col] = canvas.new Brick(bricks[12][col].x, bricks[12][col].y, col == 1 ? 9 : 1, 1, 0);
		}
		bricks[12][1].exploding = true;
		Phone.waitFor("the bomb and both neighbours gone", () -> bricks[12][0].hits == 0 && bricks[12][1].hits == 0 && bricks[12][2].hits == 0);
	}

	@Test
	public void aLostBallCostsALifeAndResetsPaddleAndBall() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.play();
		Phone.press(Phone.LEFT);
		int lives = canvas.lives;
		Ball ball = canvas.balls[0];
		// Setting the ball at the paddle's height before launching it makes the game thread count
		// the ball as lost, as the waits show.
		ball.y = BrickGameCanvas.getPaddleY(canvas);
		ball.launch();
		Phone.waitFor("a life lost", () -> canvas.lives == lives - 1);
		Phone.waitFor("a new ball", () -> canvas.balls[0] != ball);
		assertFalse(canvas.balls[0].launched);
		// After a lost ball the paddle goes back to the centre, even though LEFT moved it first.
		assertEquals(BrickGameCanvas.getCenterX(canvas), BrickGameCanvas.getPaddleX(canvas));
	}

	@Test
	public void gameOverStoresTheNamedScoreCountsGamesAndCheatToggles() {
		BrickGameCanvas canvas = Phone.canvas;
		Phone.loseLastBall();
		int score = canvas.score;
		Phone.typeName("ANN");
		Phone.waitFor("the menu", () -> canvas.state == 9);
		// The stored record is score.games.name, here with games 1 and the typed ANN kept as Ann;
		// the first record in the data store counts the games played.
		assertTrue(java.util.Arrays.asList(new RecordStorage("scoredb666").readAll()).contains(score + ".1.Ann"));
		assertEquals("1", new RecordStorage("data").readAll()[0]);

		Phone.loseLastBall();
		// CHEAT as the name turns cheat mode on, with guns and 10 lives; typing it again turns it
		// off, and the game count rises each time.
		Phone.typeName("CHEAT");
		Phone.waitFor("the menu", () -> canvas.state == 9);
		assertTrue(canvas.cheatEnabled);
		assertTrue(canvas.gunsEnabled);
		assertEquals(10, canvas.lives);
		assertEquals("2", new RecordStorage("data").readAll()[0]);

		Phone.loseLastBall();
		Phone.typeName("CHEAT");
		Phone.waitFor("the menu", () -> canvas.state == 9);
		assertFalse(canvas.cheatEnabled);
		assertEquals("3", new RecordStorage("data").readAll()[0]);
	}
}
