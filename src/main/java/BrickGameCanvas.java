/*
 * Runs a brick-breaking game on one worker thread. loadAssets loads the images, record stores and
 * screen-dependent sizes, then starts the thread; its run loop calls dispatchState over and over,
 * and the integer state picks the menu, play, high scores, help, options, about or exit. A play
 * frame polls keys, draws the walls, balls, paddle, bullets, power-ups and bricks into the
 * GameCanvas buffer, tests collisions, and then checks for a cleared grid or a lost game. Level
 * layouts come from built-in string tables or from text downloaded over HTTP, and a game over
 * stores a dot-separated score record, bumps a games-played counter and can submit the score.
 * State lives in mutable fields shared across these methods, so order matters: drawBackground must
 * build palettes before any text box is drawn, and needsLayout set by the menu triggers the reset
 * when play starts.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;

/**
 * Extends GameCanvas, so frames go into the off-screen buffer from getGraphics, are shown with
 * flushGraphics, and keys are polled with getKeyStates; run is the game loop.
 */
public final class BrickGameCanvas extends GameCanvas implements Runnable {


	/**
	 * Brick pixel size, taken from the first level-0 brick image once images load. buildLevel
	 * steps by these plus one pixel, and bullet hit tests use them as the brick box.
	 */
	public static int brickHeight;
	public static int brickWidth;
	/**
	 * Grid size defaults to 15 by 10 and is recomputed from the screen by setupScreenLayout.
	 * buildLevel reads gridRows strings of gridCols characters, so the grid must not exceed the 15
	 * rows of 10 characters in each level table.
	 */
	public static int gridRows = 15;
	public static int gridCols = 10;
	/**
	 * Ball diameter in pixels, taken from the chosen ball image's height; createBalls and the
	 * collision tests offset by it.
	 */
	public static int ballSize = 0;
	private Font font;
	
	/** The HttpClient that downloads levels from the web server and submits scores to it. */
	private HttpClient httpClient;
	/**
	 * Current level number. Its tens digit chooses the brick image set, palette, music track and
	 * stage banner, and level 51 shows the win message.
	 */
	public int level = 1;

	/**
	 * Remaining lives. playFrame sets it from difficulty when a game starts, the status bar draws
	 * one icon per life, and checkLevelState ends the game once it is negative.
	 */
	public int lives = 0;

	private MIDlet midlet;
	public Thread gameThread;
	private Random random = new Random();

	/**
	 * Holds the dot-separated score records read by showHighscores.
	 */
	private RecordStorage scoreStore;
	/**
	 * Holds a single record with the games-played count, rewritten by nextGameCount.
	 */
	private RecordStorage dataStore;
	/**
	 * Used only to paint textLayer inside text boxes.
	 */
	private LayerManager layers;

	/**
	 * When true, drawTextBox rebuilds the tile layer's cells from its text. It is cleared after
	 * one layout and set again on each level change or game over, so a message shown every frame
	 * is laid out once.
	 */
	private boolean textPending = true;
	/**
	 * Grid of 91 by 9 tiles, each 9 by 12 pixels, cut from the text image. A cell holds a glyph
	 * index plus one, because tile 0 is empty.
	 */
	private TiledLayer textLayer;
	private Image textImage;
	/**
	 * Strip of 9 by 12 glyph tiles; name letters and the sound toggle glyph are cut from it by
	 * tile index times 9.
	 */
	private Image fontImage;
	/**
	 * Number of bullet slots in use; the bullets and bulletFree arrays are allocated five larger.
	 */
	public int bulletCount = 20;
	public int bulletSpread = 2;
	/**
	 * Count of bullets in flight; handleFireKeys fires a new pair only while it is below
	 * bulletCount - 1.
	 */
	public int activeBullets = 0;
	/**
	 * Bullet objects, recreated at the paddle by playFrame at the start of each game.
	 */
	private FallingItem[] bullets = new FallingItem[bulletCount + 5];
	/**
	 * Parallel to bullets: true means handleFireKeys may reuse the slot.
	 */
	public boolean[] bulletFree = new boolean[bulletCount + 5];
	public String[] scoreLines;
	/**
	 * Running sum of random values, used as the colour of each stripe in the level transition.
	 */
	public int noiseSeed = 0;
	/**
	 * Red, green and blue channels, stepped each frame by cycleColors and used to outline bricks
	 * that carry a power-up.
	 */
	public int colorR = 0;
	public int colorG = 0;
	public int colorB = 0;
	/**
	 * Ten shades per stage, rebuilt on every drawBackground call. drawTextBox reads it too, so a
	 * text box can only be drawn after drawBackground has run once.
	 */
	public int[][] palettes;
	/**
	 * Background fill per stage, indexed by colorIndex 0 to 4.
	 */
	public int[] backgroundColors = {
		0,
		11645361,
		16306681,
		15979907,
		5367735 };
	/**
	 * Bullet fill colour, reassigned from the level in drawBackground.
	 */
	public int bulletColor = 16776203;
	private int[] scoreValues;
	/**
	 * Base for the score submission request; submitHighScore appends the query string.
	 */
	public String scoreSubmitUrl = "http://scores.example/scoresSubmit.php";
	/** The URL where the levels.txt file is located. */
	public String levelsUrl = "http://scores.example/Mobile/levels.txt";
	/**
	 * Letters entered so far in enterName, one character per added letter.
	 */
	public String typedName = "";
	/**
	 * Name stored with a score. enterName sets it to the typed name with only the first letter
	 * upper case, or back to this default when nothing was typed.
	 */
	public String playerName = "Unknown";
	/**
	 * Resource folder for every image. setupScreenLayout switches it to "images" on screens at
	 * least 220 pixels wide, which is why loadAssets calls it before loading anything.
	 */
	public String imageFolder = "images_small";
	public int score = 0;
	public int highScore = 0;
	/**
	 * Copied from lives during field initialisation, so it holds 0. resetGame restores lives to
	 * it, and playFrame sets the real count from difficulty when play starts again.
	 */
	public int startLives = lives;
	/**
	 * Screen state code handled by dispatchState; handleMenuKeys sets it to the menu index plus
	 * one.
	 */
	public int state = 0;
	/**
	 * Difficulty from 1 to 5, clamped by handleOptionKeys; it sets the starting ball speed and the
	 * lives count.
	 */
	public int difficulty = 3;
	/**
	 * Font tile index of the letter under the name cursor. It stays between 2 and 27, so
	 * alphabetChars[letterCursor - 2] gives A to Z.
	 */
	public int letterCursor = 2;
	/**
	 * Either 0 or 1. On the name screen's action row, 1 means submit and 0 means delete or exit.
	 * It is also the tile index of the sound toggle glyph on the options screen.
	 */
	public int submitChoice = 1;
	/**
	 * Number of shaded rings drawn around a text box. It must stay at most 9, since each ring
	 * reads palettes at that index.
	 */
	public int borderWidth = 4;
	/**
	 * Height of the status bar under the playfield: 15 on narrow screens, 25 from 220 pixels wide.
	 */
	public int bottomBarHeight = 15;
	public int blinkCounter = 0;
	/**
	 * Selected row. In enterName, 1 is the letter row and 0 the action row. In showOptions, 1 is
	 * difficulty, 0 is sound and -1 is exit.
	 */
	public int optionRow = 0;
	/**
	 * Explosion animation frame, 0 or 1. It is shared by every exploding brick and advances once
	 * per exploding brick drawn.
	 */
	public int explosionFrame = 0;
	public int nameLength = 0;
	/**
	 * Subtracted from the ball's x while the ball follows the paddle; FIRE resets it to 0.
	 */
	public int paddleOffset = 0;
	/**
	 * Current screen size, refreshed by run whenever the height changes.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	/**
	 * Stage index 0 to 4, taken from the level's tens digit and set in drawBackground.
	 */
	public int colorIndex = 0;
	/**
	 * Added to level each time a grid is cleared.
	 */
	public int levelStep = 1;
	/**
	 * At 0, levels are built from builtInLevel; any other value uses downloadedLevel.
	 * downloadLevels sets it to 2 only after a successful download.
	 */
	public int useDownloaded = 0;
	public int errorType = 0;
	/**
	 * Extra inset of the brick grid from the 10-pixel origin: 1 on narrow screens, 5 on wide ones.
	 */
	public int layoutPadding = 0;
	/**
	 * Index in the message text where the current line starts, so a character's column is its
	 * index minus this value.
	 */
	public int textIndent = 0;
	/**
	 * Kind passed to every bullet FallingItem: 1 on narrow screens, 4 on wide ones.
	 */
	public int bulletKind = 0;
	/**
	 * Width of the shaded wall in pixels: 7 on 128-pixel-wide screens, otherwise 9. Each palette
	 * holds ten shades, so this must stay below 10.
	 */
	public int wallMargin = 0;
	/**
	 * Milliseconds slept per frame, set from the screen area. The intro and brick slide move 20 -
	 * frameDelay pixels per step, so slower frames take larger steps.
	 */
	public int frameDelay = 0;
	public int animFrame = 0;
	/**
	 * Highlighted menu button, 0 to 5, wrapping at both ends.
	 */
	public int menuSelection = 0;
	public int scoreFactor = 0;
	public boolean colorRising = true;
	/**
	 * Lets showNotify ignore its first call.
	 */
	public boolean firstShow = true;
	/**
	 * True while a level's wall and brick entry animation is still to run; drawGame runs that
	 * animation instead of a play frame.
	 */
	public boolean introPhase = true;
	/**
	 * State 9 sets it on every menu frame, so the next play frame resets speeds, lives, balls and
	 * the level before drawing.
	 */
	public boolean needsLayout = true;
	public boolean soundOn = true;
	/**
	 * Set when a grid is cleared, so the next drawGame call runs nextLevel before anything else.
	 */
	public boolean levelStarted = false;
	public boolean inOptions = false;
	public boolean inAbout = false;
	public boolean downloading = false;
	/**
	 * Cleared by resetGame. While it is set, checkLevelState skips the level prompt.
	 */
	public boolean resetPending = false;
	public boolean spareFlag = false;
	/**
	 * While true, showColorPrompt keeps looping and readKeys sends keys only to paddle handling.
	 */
	public boolean launchWait = false;
	public boolean submitScore = false;
	/**
	 * Ends the blocking loops in enterName and showOptions.
	 */
	public boolean nameDone = false;
	/**
	 * Screens skip reading keys on their first frame after opening; handleCloseKeys and the
	 * high-score choice clear it.
	 */
	public boolean hasFrame = false;
	public boolean letterAdded = false;
	public boolean wasRunning = false;
	/**
	 * When set, the next play frame marks every bomb brick (type 9) as exploding and then clears
	 * the flag.
	 */
	public boolean detonateBombs = false;
	public boolean levelResetPending = false;
	public boolean showPaddleGuide = false;
	public boolean piercingBall = false;
	/**
	 * Keeps dispatchState repeating the help or about screen until handleCloseKeys clears it.
	 */
	public boolean modalActive = false;
	/**
	 * Read by the game thread on each pass and declared volatile, so a write from another thread
	 * is seen. While it is true, the loop spins without drawing.
	 */
	public volatile boolean suspended = false;
	/**
	 * While true, moveBalls skips ball updates, and keypresses move the ball along with the
	 * paddle.
	 */
	public boolean paddleMoved = false;
	public boolean assetsLoaded = false;
	public boolean menuMusicStarted = false;
	public boolean wasHidden = false;
	/**
	 * Set by FIRE during the intro or brick slide to skip the rest; nextLevel clears it.
	 */
	public boolean abortRequested = false;
	public boolean gunsEnabled = false;
	public boolean showingHighscores = false;
	public boolean cheatEnabled = false;
	public boolean needsDownload = false;
	public boolean pendingResume = false;


	/**
	 * Evaluated during field initialisation, before the constructor body. It bounds rightward
	 * paddle movement and positions the score text.
	 */
	private final int paddleMaxX = getWidth() - 20;
	private final int centerX;
	private final int centerY;


	private Image backgroundImage;

	private Image helpImage;
	private Image aboutImage;
	private Image scoreboardImage;

	private Image titleImage;
	private Image letterImage;
	private Image crackImage;
	private Image enterNameImage;
	private Image textRightImage;
	private Image textLeftImage;
	private Image completedImage;
	private Image deleteImage;
	private Image exitImage;
	private Image submitImage;
	private Image exitOptionsImage;
	private Image soundImage;
	private Image difficultyImage;
	private Image lifeImage; 
	private Image metalBrickImage;
	/**
	 * One of the five brick image sets, picked by selectBrickSet from the level's tens digit and
	 * indexed by brick type 0 to 9.
	 */
	private Image[] currentBricks;
	private Image[] brickImages0;
	private Image[] brickImages10;
	private Image[] brickImages20;
	private Image[] brickImages30;
	private Image[] brickImages40;
	private Image[] powerUpImages;
	private Image[] redButtons;
	private Image[] stageImages;
	private Image[] yellowButtons;
	private Image[] gunImages;
	private Image[] ballImages;
	private Image[] paddleImages;
	private Image[] explosionImages;
	private Image[] inGameButtons;

	private int paddleWidth;
	private int paddleHeight;
	private int bricksLeft;
	/**
	 * Ball count. balls is sized from it at field initialisation, so raising it later does not
	 * grow the array.
	 */
	private int ballCount = 1;
	private int spareBalls = ballCount;
	/**
	 * Upper bound for the random power-up kind given to each brick, so kinds run from 0 to 9.
	 */
	private int randomRange = 10;
	private SoundPlayer sound;
	/**
	 * Index into paddleImages, which are loaded as small, normal and large. Index 1 is restored at
	 * every new level and reset.
	 */
	private int paddleImageIndex = 1;
	private int paddleSpeed = 4;
	private int ballImageIndex = 1;
	/**
	 * Current ball speed per axis, raised by nextLevel as levels pass. baseSpeedX and baseSpeedY
	 * hold the base that every tenth level resets to.
	 */
	private int ballSpeedX;
	private int ballSpeedY;
	private int baseSpeedX;
	private int baseSpeedY;
	/**
	 * Ball objects, created by createBalls at each game start and reset.
	 */
	public Ball[] balls = new Ball[ballCount];
	public Brick[][] bricks;
	/**
	 * Downloaded level layouts, filled by parseLevels and read by downloadedLevel.
	 */
	private String[][] levelRows = new String[gridRows][gridCols];
	private int paddleX;
	private int paddleY;
	/**
	 * Sorts the parsed scores together with their record strings for the high-score table.
	 */
	private SelectionSorter scoreSorter;

	/**
	 * super(true) suppresses key events, so input comes only from polling getKeyStates. The image
	 * arrays are only allocated here; loadAssets fills them and must run before any drawing.
	 */
	public BrickGameCanvas(SoundPlayer soundPlayer, MIDlet midlet) {
		super(true);
		scoreSorter = new SelectionSorter();
		centerX = this.getWidth() / 2;
		centerY = this.getHeight() / 2;
		currentBricks = new Image[10];

		brickImages0 = new Image[10];
		brickImages10 = new Image[10];
		brickImages20 = new Image[10];
		brickImages30 = new Image[10];
		brickImages40 = new Image[10];

		powerUpImages = new Image[10];
		redButtons = new Image[6];
		stageImages = new Image[5];
		yellowButtons = new Image[6];
		gunImages = new Image[6];
		ballImages = new Image[3];
		paddleImages = new Image[3];
		explosionImages = new Image[2];
		inGameButtons = new Image[2];
		paddleX = centerX;
		paddleY = getHeight();
		this.midlet = midlet;
		sound = soundPlayer;
		this.setFullScreenMode(true);
	}

		
	/**
	 * When wasRunning, inOptions, inAbout and downloading are all set, this marks a pending
	 * resume. Otherwise it stops track 1 and records the hide, so showNotify can restart the level
	 * music.
	 */
	public final void hideNotify() {
		if (wasRunning && inOptions && inAbout && downloading) {
			pendingResume = true;
		} else {
			sound.stopTrack(1);
			wasHidden = true;
		}
	}

	/**
	 * The first call only clears firstShow. After a hide, it plays track 4 + level / 10, for
	 * example track 5 for levels 10 to 19.
	 */
	public final void showNotify() {
		if (wasRunning && inOptions && inAbout && downloading) {
			if (pendingResume) {
				this.loadAssets();
			} else {
				wasRunning = false;
			}
		} else {
			if (firstShow) {
				firstShow = false;
			} else {
				if (wasHidden) {
					sound.playTrack(4 + level / 10);
				}

			}

			wasHidden = false;

		}
	}

	/**
	 * Runs once while assetsLoaded is false. It creates the layer manager, HTTP client and two
	 * record stores, sizes the layout, and loads every image from imageFolder. It then derives the
	 * paddle, brick and ball sizes, sets frame speed from the screen area, and starts the game
	 * thread.
	 */
	public final void loadAssets() {

		if (!assetsLoaded) {

			try {
				layers = new LayerManager();
				httpClient = new HttpClient();
				scoreStore = new RecordStorage("scoredb666");
				


				dataStore = new RecordStorage("data");
				// First layout pass: it chooses imageFolder and the grid size before any image
				// path is built.
				setupScreenLayout(getWidth(), getHeight());
				font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				// Allocated with the grid size just computed; buildLevel fills every cell.
				bricks = new Brick[gridRows][gridCols];

				ballImages[0] = Image.createImage("/" + this.imageFolder + "/Balls/BallSmall.png");
				ballImages[1] = Image.createImage("/" + this.imageFolder + "/Balls/Ball.png");
				ballImages[2] = Image.createImage("/" + this.imageFolder + "/Balls/BallBig.png");

				paddleImages[0] = Image.createImage("/" + this.imageFolder + "/Paddle Parts/paddle_small.png");
				paddleImages[1] = Image.createImage("/" + this.imageFolder + "/Paddle Parts/paddle_normal.png");
				paddleImages[2] = Image.createImage("/" + this.imageFolder + "/Paddle Parts/paddle_large.png");

				gunImages[0] = Image.createImage("/" + this.imageFolder + "/Paddle Parts/gun.png");

				textImage = Image.createImage("/" + this.imageFolder + "/Text/text.png");
				// Sized 91 columns by 9 rows of 9 by 12 tiles, at one glyph per column.
				textLayer = new TiledLayer(91,9,textImage,9,12);

				fontImage = Image.createImage("/" + this.imageFolder + "/Text/text2.png");
				enterNameImage = Image.createImage("/" + this.imageFolder + "/controls/entername.png");

				textRightImage = Image.createImage("/" + this.imageFolder + "/controls/textRight.png");
				textLeftImage = Image.createImage("/" + this.imageFolder + "/controls/textLeft.png");
				completedImage = Image.createImage("/" + this.imageFolder + "/controls/completed.png");

				deleteImage = Image.createImage("/" + this.imageFolder + "/controls/delete.png");
				exitImage = Image.createImage("/" + this.imageFolder + "/controls/exit.png");
				submitImage = Image.createImage("/" + this.imageFolder + "/controls/submit.png");

				lifeImage = Image.createImage("/" + this.imageFolder + "/Balls/life.png");
				soundImage = Image.createImage("/" + this.imageFolder + "/controls/sound.png");
				difficultyImage = Image.createImage("/" + this.imageFolder + "/controls/dificulty.png");
				exitOptionsImage = Image.createImage("/" + this.imageFolder + "/controls/exitOptions.png");

				backgroundImage = Image.createImage("/" + this.imageFolder + "/backgrounds/bg.png");
				helpImage = Image.createImage("/" + this.imageFolder + "/backgrounds/help.png");
				aboutImage = Image.createImage("/" + this.imageFolder + "/backgrounds/aboutScreen.png");
				titleImage = Image.createImage("/" + this.imageFolder + "/Title.png");
				scoreboardImage = Image.createImage("/" + this.imageFolder + "/backgrounds/scoreboard.png");

				redButtons[0] = Image.createImage("/" + this.imageFolder + "/Buttons/Play_red.png");
				redButtons[1] = Image.createImage("/" + this.imageFolder + "/Buttons/Highscores_red.png");               
				redButtons[2] = Image.createImage("/" + this.imageFolder + "/Buttons/Help_red.png");
				redButtons[3] = Image.createImage("/" + this.imageFolder + "/Buttons/Options_red.png");
				redButtons[4] = Image.createImage("/" + this.imageFolder + "/Buttons/About_red.png");
				redButtons[5] = Image.createImage("/" + this.imageFolder + "/Buttons/Exit_red.png");

				yellowButtons[0] = Image.createImage("/" + this.imageFolder + "/Buttons/Play_yellow.png");
				yellowButtons[1] = Image.createImage("/" + this.imageFolder + "/Buttons/Highscores_yellow.png");
				yellowButtons[2] = Image.createImage("/" + this.imageFolder + "/Buttons/Help_yellow.png");
				yellowButtons[3] = Image.createImage("/" + this.imageFolder + "/Buttons/Options_yellow.png");
				yellowButtons[4] = Image.createImage("/" + this.imageFolder + "/Buttons/About_yellow.png");
				yellowButtons[5] = Image.createImage("/" + this.imageFolder + "/Buttons/Exit_yellow.png");

				
				inGameButtons[0] = Image.createImage("/" + this.imageFolder + "/Buttons/Options_in_game.png");
				inGameButtons[1] = Image.createImage("/" + this.imageFolder + "/Buttons/Pause_in_game.png");
				
				int explosionLoader;
				for (explosionLoader = 1; explosionLoader <= 2; ++explosionLoader) {
					explosionImages[explosionLoader - 1] = Image.createImage("/" + this.imageFolder + "/explosion/explosion" + explosionLoader + ".png");
				}

				int i;
				for (i = 1; i <= 5; ++i) {
					stageImages[i - 1] = Image.createImage("/" + this.imageFolder + "/Stages/Stage" + i + ".png");
				}

				for (i = 0; i < 10; ++i) {
					brickImages0[i] = Image.createImage("/" + this.imageFolder + "/Bricks/Brick" + i + ".png");
				}

				for (i = 0; i < 10; ++i) {
					brickImages10[i] = Image.createImage("/" + this.imageFolder + "/Bricks/Brick" + (i + 10) + ".png");
				}

				for (i = 0; i < 10; ++i) {
					brickImages20[i] = Image.createImage("/" + this.imageFolder + "/Bricks/Brick" + (i + 20) + ".png");
				}

				for (i = 0; i < 10; ++i) {
					brickImages30[i] = Image.createImage("/" + this.imageFolder + "/Bricks/Brick" + (i + 30) + ".png");
				}

				for (i = 0; i < 10; ++i) {
					brickImages40[i] = Image.createImage("/" + this.imageFolder + "/Bricks/Brick" + (i + 40) + ".png");
				}

				for (i = 0; i < 10; ++i) {
					powerUpImages[i] = Image.createImage("/" + this.imageFolder + "/Power-ups/PowerUp" + i + ".png");
				}

				metalBrickImage = Image.createImage("/" + this.imageFolder + "/Bricks/metal.png");
				crackImage = Image.createImage("/" + this.imageFolder + "/Bricks/Crack.png");

				// Sizes come from the normal paddle, the first level-0 brick and the normal ball
				// image.
				paddleWidth = paddleImages[paddleImageIndex].getWidth();
				paddleHeight = paddleImages[paddleImageIndex].getHeight();
				brickWidth = brickImages0[0].getWidth();
				brickHeight = brickImages0[0].getHeight();
				ballSize = ballImages[1].getHeight();
				assetsLoaded = true;
				// Second layout pass, after every image has loaded.
				setupScreenLayout(getWidth(), getHeight());
				// For a 240 by 320 screen the area is 76800, which is under 77000, giving
				// frameDelay 4 and speeds of 3.
				setSpeedByArea(getHeight() * getWidth());
			} catch (IOException e) {
				System.err.println(e + "image error");
				e.printStackTrace();
			}

			// The thread is started after the try block, so it starts even if an image failed to
			// load.
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Draws into the GameCanvas off-screen buffer and dispatches on state forever. The outer catch
	 * re-enters the inner loop, so an exception in one frame does not stop the thread.
	 */
	public final void run() {
		Graphics g = getGraphics();
		g.setFont(font);
		this.needsLayout = true;
		// Play begins at the main menu.
		state = 9;

		while (true) {
			try {
				while (true) {
					// A height change re-reads both dimensions and re-anchors the paddle: height
					// 320, bar 25 and wall 9 give paddleY 284.
					if (screenHeight != getHeight()) {
						screenWidth = getWidth();
						screenHeight = getHeight();
						paddleY = screenHeight - bottomBarHeight - wallMargin - 2;
					}

					if (!suspended) {
						dispatchState(g);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One frame of play. The first frame after the menu resets bullets, speeds, lives, balls and
	 * the brick grid. Every frame then reads keys, draws and moves everything, and sleeps
	 * frameDelay.
	 */
	private void playFrame(Graphics g) {
		if (needsLayout) {
			// Every slot gets a fresh FallingItem at the paddle centre and is marked free.
			for (int i = 0; i < bulletCount; i++) {
				bullets[i] = new FallingItem(paddleX + paddleImages[paddleImageIndex].getWidth() / 2, paddleY, bulletKind);
				bulletFree[i] = true;
			}
			baseSpeedY = difficulty;
			baseSpeedX = difficulty;
			ballSpeedY = difficulty;
			ballSpeedX = difficulty;
			// Difficulty 1 uses speed 2, not 1. Lives are 5 at difficulty 1, 4 at 2 or 3, and 3 at
			// 4 or 5.
			if (this.difficulty == 1) {
				baseSpeedY = 2;
				baseSpeedX = 2;
				ballSpeedY = 2;
				ballSpeedX = 2;
			}
			if (!cheatEnabled) {
				if (this.difficulty == 1) {
					lives = 5;
				}
				if (this.difficulty > 1 && this.difficulty < 4) {
					lives = 4;
				}
				if (this.difficulty > 3) {
					lives = 3;
				}
				scoreFactor = this.difficulty / 2;
			}
			// The paddle moves two pixels per frame faster than the ball; at difficulty 3 that is
			// 5.
			paddleSpeed = ballSpeedX + 2;
			paddleY = screenHeight - bottomBarHeight - wallMargin - 2;
			// ballSize must already be set so the ball is centred: centre 120 and ball 8 give x
			// 116.
			createBalls(centerX - ballSize / 2);
			if (useDownloaded == 0) {
				buildLevel(builtInLevel(level));
			} else {
				buildLevel(downloadedLevel(level));
			}
			// Blocks only while launchWait is set.
			showColorPrompt(g);
			needsLayout = false;
		}
		try {
			readKeys();
			drawGame(g);
			Thread.sleep(frameDelay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// state codes: 1 play, 2 high scores, 3 help, 4 options, 5 about, 6 exit, 9 main menu
	private void dispatchState(Graphics g) {
		// State 1 runs one frame and returns, so the run loop calls this again for the next frame.
		if (state == 1) {
			playFrame(g);
			return;
		}
		// High scores block inside showHighscores until dismissed, then return to the menu.
		if (state == 2) {
			showingHighscores = true;
			showHighscores(g);
			try {
				Thread.sleep(90L);
			} catch (Exception e) {}
			state = 9;
			return;
		}
		// Help: while needsDownload is set, the level download runs here first. The help screen
		// then repeats until FIRE clears modalActive.
		if (state == 3) {
			if (needsDownload) {
				downloadLevels();
				needsDownload = false;
			}
			modalActive = true;
			while (modalActive) {
				showHelp(g);
			}
			try {
				Thread.sleep(90L);
			} catch (Exception e) {}
			state = 9;
			return;
		}
		if (state == 4) {
			// inOptions is set only while the options screen blocks, so hideNotify can see it.
			inOptions = true;
			showOptions(g);
			inOptions = false;
			state = 9;
			return;
		}
		if (state == 5) {
			inAbout = true;
			modalActive = true;
			while (modalActive) {
				showAbout(g);
			}
			try {
				Thread.sleep(90L);
			} catch (Exception e) {}
			inAbout = false;
			state = 9;
			return;
		}
		if (state == 6) {
			// Exit asks the MIDlet to end through notifyDestroyed.
			midlet.notifyDestroyed();
			return;
		}
		if (state == 9) {
			// Each menu frame sets needsLayout, so choosing Play starts with a full reset in
			// playFrame.
			needsLayout = true;
			showMenu(g);
		}
	}

	/**
	 * Order matters here. The brick set and colours update first, and a pending level switch runs
	 * before the intro check. Within a play frame, the background, balls, paddle, power-ups,
	 * bullets and bricks are drawn before moveBalls and checkLevelState act on positions.
	 * flushGraphics runs outside the try, so the buffer is shown even if drawing threw.
	 */
	private void drawGame(Graphics g) {
		try {
			selectBrickSet();
			cycleColors();
			if (levelStarted) {
				nextLevel(g);
			}
			if (introPhase) {
				playIntro(g);
				slideInBricks(g);
			} else {
				drawBackground(g);
				for (int i = 0; i < ballCount; i++) {
					// Balls are drawn one pixel lower than their stored y.
					g.drawImage(ballImages[ballImageIndex], balls[i].x, balls[i].y + 1, Graphics.TOP | Graphics.LEFT);
				}
				// The paddle, power-ups and bullets are skipped once lives drop below 0.
				if (lives >= 0) {
					drawPowerUps(g);
					g.drawImage(paddleImages[paddleImageIndex], paddleX, paddleY, Graphics.BOTTOM | Graphics.HCENTER);
					if (showPaddleGuide) {
						g.setColor(6160229);
						g.drawLine(paddleX - paddleImages[paddleImageIndex].getWidth() / 2, paddleY - paddleImages[paddleImageIndex].getHeight(),
								paddleX + paddleImages[paddleImageIndex].getWidth() / 2 - 1, paddleY - paddleImages[paddleImageIndex].getHeight());
						g.drawLine(paddleX - paddleImages[paddleImageIndex].getWidth() / 2, paddleY - paddleImages[paddleImageIndex].getHeight() + 1,
								paddleX + paddleImages[paddleImageIndex].getWidth() / 2 - 1, paddleY - paddleImages[paddleImageIndex].getHeight() + 1);
					}
					g.setColor(16776960);
					if (gunsEnabled) {
						drawBullets(g);
					}
					moveBullets(g);
				}
				if (gunsEnabled) {
					g.drawImage(gunImages[0], paddleX - paddleImages[paddleImageIndex].getWidth() / 2, paddleY, Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(gunImages[0], paddleX + paddleImages[paddleImageIndex].getWidth() / 2, paddleY, Graphics.BOTTOM | Graphics.RIGHT);
				}
				for (int row = 0; row < gridRows; row++) {
					for (int col = 0; col < gridCols; col++) {
						// Any non-zero hits value is drawn, including metal bricks at -1.
						if (bricks[row][col].hits != 0) {
							if (bricks[row][col].type == 10) {
								g.drawImage(metalBrickImage, bricks[row][col].x, bricks[row][col].y, Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(currentBricks[bricks[row][col].type], bricks[row][col].x, bricks[row][col].y, Graphics.TOP | Graphics.LEFT);
							}
							// Power-up bricks get an outline in the cycling colour.
							if (bricks[row][col].hasPowerUp) {
								g.setColor(colorR, colorG, colorB);
								g.drawRect(bricks[row][col].x, bricks[row][col].y, currentBricks[bricks[row][col].type].getWidth() - 1,
										currentBricks[bricks[row][col].type].getHeight() - 1);
							}
							if (bricks[row][col].cracked) {
								g.drawImage(crackImage, bricks[row][col].x, bricks[row][col].y, Graphics.TOP | Graphics.LEFT);
							}
						}
						// Explosions advance a shared two-frame counter. With two exploding bricks
						// in one frame, the first shows image 0, and the second shows image 1 and
						// is removed. Removal spreads bomb explosions to neighbours, zeroes hits,
						// counts the brick off bricksLeft and releases its power-up. The hits > 0
						// test leaves metal bricks out.
						if (bricks[row][col].exploding && bricks[row][col].hits > 0) {
							g.drawImage(explosionImages[explosionFrame], bricks[row][col].x + 10, bricks[row][col].y + 5, Graphics.VCENTER | Graphics.HCENTER);
							explosionFrame++;
							if (explosionFrame == 2) {
								if (bricks[row][col].type == 9) {
									explodeNeighbours(row, col);
								}
								explosionFrame = 0;
								bricks[row][col].exploding = false;
								bricks[row][col].hits = 0;
								bricksLeft--;
								if (bricks[row][col].hasPowerUp) {
									bricks[row][col].powerUp.falling = true;
								}
							}
						}
					}
				}
				// Bombs marked here explode over the coming frames.
				if (detonateBombs) {
					explodeBombs(g);
					detonateBombs = false;
				}
				// Ball movement and collisions come after drawing, so the next frame shows their
				// result.
				moveBalls(g);
				checkLevelState(g);
				// animFrame cycles from 0 to 6.
				animFrame++;
				if (animFrame == 7) {
					animFrame = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		flushGraphics();
	}

	/**
	 * Fills the playfield and status bar and picks the stage colours from the level. It then draws
	 * the shaded wall as nested rectangles, followed by the status bar. The palette table is
	 * rebuilt on every call.
	 */
	private void drawBackground(Graphics g) {
		g.setColor(backgroundColors[colorIndex]);
		g.fillRect(0, 0, screenWidth, screenHeight - bottomBarHeight);
		int[] stage1Shades = {2245100, 2245100, 1849061, 1452253, 857810, 527539, 330119, 264041, 197966, 197966};
		int[] stage2Shades = {1579032, 1579032, 3750201, 5395026, 7566195, 9211020, 11382189, 13027014, 15198183, 15198183};
		int[] stage3Shades = {15847400, 15847400, 14982865, 13921976, 13060004, 10498178, 8067937, 7605848, 5244989, 5244989};
		int[] stage4Shades = {16152615, 15885603, 15684384, 15150874, 14949399, 14682644, 12715039, 12715039, 12715039, 9570845};
		int[] stage5Shades = {11399085, 11399085, 10280604, 8703628, 7585147, 5940579, 4887634, 3245122, 2192177, 2192177};
		palettes = new int[][]{stage1Shades, stage2Shades, stage3Shades, stage4Shades, stage5Shades};
		g.fillRect(0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight);
		// Stage from level: level 25 gives colorIndex 2.
		if (level >= 40) {
			colorIndex = 4;
			bulletColor = 727039;
		} else if (level >= 30) {
			colorIndex = 3;
			bulletColor = 16714507;
		} else if (level >= 20) {
			colorIndex = 2;
			bulletColor = 16714507;
		} else if (level >= 10) {
			colorIndex = 1;
			bulletColor = 16776203;
		} else {
			colorIndex = 0;
			bulletColor = 16776203;
		}
		if (getWidth() == 128) {
			wallMargin = 7;
		} else {
			wallMargin = 9;
		}
		// Rings run from inset wallMargin out to 0, each shaded by palettes[colorIndex][inset], so
		// the outermost ring uses shade 0.
		for (int i = wallMargin; i >= 0; i--) {
			g.setColor(palettes[colorIndex][i]);
			g.drawRect(i, i, screenWidth - 2 * i, screenHeight - bottomBarHeight - i * 2);
		}
		g.setColor(palettes[colorIndex][0]);
		// Refills the bar area with the stage's first shade before the status bar draws over it.
		g.fillRect(0, screenHeight - bottomBarHeight, getWidth(), screenHeight - bottomBarHeight);
		drawStatusBar(g);
	}

	/**
	 * Prepares a new game and returns to the menu. Unless cheats are on, level, lives, power-up
	 * effects and the ball image are reset; the cheat keeps them. Balls and the grid are rebuilt,
	 * and the paddle returns to normal size at the centre.
	 */
	public final void resetGame() {
		introPhase = true;
		if (!cheatEnabled) {
			showPaddleGuide = false;
			piercingBall = false;
			level = 1;
			lives = startLives;
			ballImageIndex = 1;
		}
		bricksLeft = 0;
		// ballSize follows the ball image before createBalls centres the ball with it.
		ballSize = ballImages[ballImageIndex].getHeight();
		score = 0;
		createBalls(centerX - ballSize / 2);
		if (useDownloaded == 0) {
			buildLevel(builtInLevel(level));
		} else {
			buildLevel(downloadedLevel(level));
		}
		paddleX = centerX;
		resetPending = false;
		paddleImageIndex = 1;
		paddleWidth = paddleImages[paddleImageIndex].getWidth();
		paddleHeight = paddleImages[paddleImageIndex].getHeight();
		paddleSpeed = ballSpeedX + 2;
		// Speeds come from ballSpeedX and ballSpeedY as the last game left them; playFrame resets
		// them from difficulty when play starts.
		balls[0].dx = ballSpeedX;
		balls[0].dy = ballSpeedY;
		state = 9;
		menuSelection = 0;
	}

	/**
	 * Draws one frame of the help screen, with the ten power-up icons at fixed y positions about
	 * 23 pixels apart. dispatchState repeats it until modalActive is cleared.
	 */
	private void showHelp(Graphics g) {
		if (hasFrame) {
			readKeys();
		}
		g.drawImage(helpImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(powerUpImages[6], 50, 82, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(powerUpImages[7], 50, 105, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(powerUpImages[4], 50, 128, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(powerUpImages[5], 50, 151, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(powerUpImages[3], 50, 174, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(powerUpImages[2], 50, 197, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(powerUpImages[0], 50, 220, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(powerUpImages[1], 50, 243, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(powerUpImages[8], 50, 262, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(powerUpImages[9], 50, 285, Graphics.VCENTER | Graphics.HCENTER);
		flushGraphics();
		hasFrame = true;
		try {
			Thread.sleep(90L);
		} catch (Exception e) {
		}
	}

	/**
	 * Draws one frame of the about image; dispatchState repeats it until FIRE clears modalActive.
	 */
	private void showAbout(Graphics g) {
		if (hasFrame) {
			readKeys();
		}
		g.drawImage(aboutImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		flushGraphics();
		hasFrame = true;
		try {
			Thread.sleep(90L);
		} catch (Exception e) {
		}
	}

	/**
	 * Draws one menu frame. Buttons sit 34 pixels apart starting at y 85, so the sixth is at 255,
	 * and the selected one uses the red image. Menu music starts once, when sound is not muted.
	 */
	private void showMenu(Graphics g) {
		if (hasFrame) {
			readKeys();
		}
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (!sound.muted && !menuMusicStarted) {
			menuMusicStarted = true;
			sound.playTrack(0);
		}
		g.drawImage(titleImage, centerX, 35, Graphics.VCENTER | Graphics.HCENTER);
		for (int i = 0; i < 6; i++) {
			if (menuSelection == i) {
				g.drawImage(redButtons[i], centerX, 85 + 34 * i, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				g.drawImage(yellowButtons[i], centerX, 85 + 34 * i, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		flushGraphics();
		hasFrame = true;
		try {
			Thread.sleep(90L);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads every stored record, parses the leading score, sorts the records by score with
	 * scoreSorter, then redraws up to ten rows until showingHighscores is cleared. The loop ends
	 * when handleMenuKeys sees FIRE with menuSelection at 1, the entry that opened this screen. Up
	 * and down here move that hidden selection.
	 */
	private void showHighscores(Graphics g) {
		scoreLines = scoreStore.readAll();
		scoreValues = new int[scoreLines.length];
		for (int i = 0; i < scoreLines.length; i++) {
			// Each record must contain a dot; without one, substring is given end -1 and throws.
			scoreValues[i] = Integer.parseInt(scoreLines[i].substring(0, scoreLines[i].indexOf('.')));
		}
		scoreSorter.sort(scoreValues, scoreLines);
		while (showingHighscores) {
			if (hasFrame) {
				handleMenuKeys(getKeyStates());
			}
			g.setColor(16777215);
			int count;
			if ((count = scoreLines.length) > 10) {
				count = 10;
			}
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(scoreboardImage, centerX, centerY + 3, Graphics.VCENTER | Graphics.HCENTER);
			g.setColor(2293759);
			if (count > 10) {
				count = 10;
			}
			for (int i = 0; i < count && scoreLines[i] != null; i++) {
				int firstDot;
				// secondDot is the index of the second dot. For "1520.7.Ace", firstDot is 4 and
				// the rest "7.Ace" has its dot at 1, so secondDot is 4 + 1 + 1 = 6, giving score
				// "1520", level "7" and name "Ace".
				int secondDot = (firstDot = scoreLines[i].indexOf('.')) + 1 + scoreLines[i].substring(firstDot + 1).indexOf('.');
				if (firstDot < 0) {
					firstDot = 0;
				}
				if (secondDot < 0) {
					secondDot = 0;
				}
				String scoreText = scoreLines[i].substring(0, firstDot);
				String levelText = scoreLines[i].substring(firstDot + 1, secondDot);
				String nameText = scoreLines[i].substring(secondDot + 1, scoreLines[i].length());
				g.setColor(16777215);
				g.setColor(4352);
				// Rows are 21 pixels apart, with the first baseline 62 pixels above centre. The
				// name is left-aligned; level and score are centred in their columns.
				g.drawString(nameText, screenWidth / 2 - 80, screenHeight / 2 - 62 + i * 21, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString(levelText, screenWidth / 2 + 6, screenHeight / 2 - 62 + i * 21, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(scoreText, screenWidth / 2 + 63, screenHeight / 2 - 62 + i * 21, Graphics.BOTTOM | Graphics.HCENTER);
			}
			flushGraphics();
			hasFrame = true;
			try {
				Thread.sleep(90L);
			} catch (Exception e) {}
		}
	}

	/**
	 * Steps red, then green, then blue by 15 per call, holding a channel at 254 once it reaches
	 * it. When all three reach 254 the direction flips, and the channels fall in the same order to
	 * 0. From black, red passes 254 after 17 steps (255), is clamped to 254, and green starts
	 * climbing.
	 */
	private void cycleColors() {
		int step;
		if (colorRising) {
			step = 15;
		} else {
			step = -15;
		}
		colorR += step;
		if (colorR >= 254 && colorG < 254 && colorB < 254) {
			colorR = 254;
			colorG += step;
		} else if (colorR >= 254 && colorG >= 254 && colorB < 254) {
			colorR = 254;
			colorG = 254;
			colorB += step;
		} else if (colorR >= 254 && colorG >= 254 && colorB >= 254) {
			colorR = 254;
			colorG = 254;
			colorB = 254;
			colorRising = false;
		}
		if (colorR <= 0 && colorG > 0 && colorB > 0) {
			colorR = 0;
			colorG += step;
			if (colorG < 0) {
				colorG = 0;
			}
		} else if (colorR <= 0 && colorG <= 0 && colorB > 0) {
			colorR = 0;
			colorG = 0;
			if (colorG < 0) {
				colorG = 0;
			}
			if (colorB < 0) {
				colorB = 0;
			}
			colorB += step;
		} else if (colorR <= 0 && colorG <= 0 && colorB <= 0) {
			colorR = 0;
			colorG = 0;
			colorB = 0;
			colorRising = true;
		}
		if (colorB < 0) {
			colorB = 0;
		}
	}

	/**
	 * Draws a 100-pixel-wide box centred horizontally, with its top at mid-screen and 15 pixels
	 * per text line; three lines give a height of 45.
	 */
	private void showMessage(Graphics g, String text, int lines) {
		layers.remove(textLayer);
		drawTextBox(g, text, (getWidth() - 100) / 2, getHeight() / 2, 100, 15 * lines);
	}

	/**
	 * Plays the stripe transition, builds the grid for the already advanced level, and awards 1000
	 * times the new level. It then recentres the paddle and ball and raises the ball speed.
	 * Clearing level 3 makes level 4 and adds 4000.
	 */
	private void nextLevel(Graphics g) {
		// Ten calls with steps 0 to 9 draw 45 stripe rounds in total, each round's bands thicker
		// than the last.
		for (int i = 0; i < 10; i++) {
			drawStripes(g, i);
		}
		if (useDownloaded == 0) {
			buildLevel(builtInLevel(level));
		} else {
			buildLevel(downloadedLevel(level));
		}
		abortRequested = false;
		levelStarted = false;
		ballSize = ballImages[ballImageIndex].getHeight();
		score += 1000 * level;
		paddleX = centerX;
		paddleImageIndex = 1;
		paddleWidth = paddleImages[paddleImageIndex].getWidth();
		paddleHeight = paddleImages[paddleImageIndex].getHeight();
		ballSize = ballImages[ballImageIndex].getWidth();
		// The first ball is placed centred on the paddle, one paddle height plus its own size
		// above paddleY.
		for (int i = 0; i < ballCount; i++) {
			balls[0].dx = ballSpeedX;
			balls[0].dy = ballSpeedY;
			balls[0].x = paddleX - ballSize / 2;
			balls[0].y = paddleY - ballSize - paddleHeight;
			g.drawImage(ballImages[ballImageIndex], balls[0].x, balls[0].y + 1, Graphics.TOP | Graphics.LEFT);
		}
		// Above difficulty 3, speed rises on every even level; at 3 or below, on every third
		// level. At difficulty 3, reaching level 6 adds one to both axes.
		if (difficulty > 3) {
			if (level % 2 == 0) {
				ballSpeedX++;
				ballSpeedY++;
			}
		} else if (difficulty <= 3 && level % 3 == 0) {
			ballSpeedX++;
			ballSpeedY++;
		}
		// Every tenth level raises the base X speed and resets both axes to their bases, undoing
		// the per-level increases.
		if (level % 10 == 0) {
			baseSpeedX++;
			ballSpeedX = baseSpeedX;
			ballSpeedY = baseSpeedY;
		}
		// Keeps the paddle faster than the ball.
		if (paddleSpeed < ballSpeedX) {
			paddleSpeed = ballSpeedX + 1;
		}
		slideInBricks(g);
	}

	/**
	 * Draws a rounded box with shaded rings. When textPending is set, it lays the text into the
	 * tile layer, then paints the layer 4 pixels inside the box. A character's tile is its
	 * position in glyphs, and '/' moves to the next row and restarts the column count. For " LEVEL
	 * 3/ HIT FIRE", '/' is at index 8, so textIndent becomes 9 and 'H' at index 10 lands in column
	 * 1 of row 1.
	 */
	private void drawTextBox(Graphics g, String text, int x, int y, int width, int height) {
		// glyph order of the tiles in the text image; '/' starts a new line
		char[] glyphs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!~#$%&'()*+,-./:;<=>?@[|]^_{}"
				.toCharArray();
		int line = 0;
		int letter = 0;
		textIndent = 0;
		// Rings run from borderWidth down to 0, each one shade from the stage palette, so palettes
		// must already be built.
		for (int r = this.borderWidth; r >= 0; r--) {
			g.setColor(palettes[colorIndex][r]);
			g.fillRoundRect(x - r, y - r, width + r * 2, height + r * 2, 15 + r, 15 + r);
		}
		g.setColor(0);
		g.fillRoundRect(x, y, width, height, 15, 15);
		if (textPending) {
			for (int i = 0; i < text.length(); i++) {
				try {
					boolean found = false;
					for (int j = 0; j < glyphs.length; j++) {
						// '/' is in the glyph list but excluded here, so it acts only as a line
						// break.
						if (text.charAt(i) == glyphs[j] && text.charAt(i) != '/') {
							letter = j;
							found = true;
							break;
						}
					}
					// A space sets letter to -1, so placeLetter leaves that cell as it was;
					// characters in neither group are skipped.
					if (text.charAt(i) == ' ' && !found) {
						letter = -1;
						found = true;
					} else if (text.charAt(i) == '/' && !found) {
						textIndent = i + 1;
						line++;
						letter = -1;
						found = true;
					}
					if (found) {
						placeLetter(letter, i, line);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Error: i = " + i + " in length = " + text.length() + " line = " + line
							+ " letter = " + letter + " type = " + errorType);
				}
			}
			textPending = false;
		}
		try {
			// Removing before inserting keeps the layer in the manager exactly once, at the top.
			layers.remove(textLayer);
			layers.insert(textLayer, 0);
			layers.paint(g, x + 4, y + 4);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error: line = " + line + " letter = " + letter + " type = " + errorType);
		}
	}

	/**
	 * Writes tile letter + 1 at column position - textIndent in the given row. A letter of -1
	 * leaves the cell untouched, and an out-of-range cell is caught and logged.
	 */
	private void placeLetter(int letter, int position, int line) {
		try {
			if (letter != -1) {
				textLayer.fillCells(position - textIndent, line, 1, 1, letter + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error: position = " + position + "    textIndent = " + textIndent);
		}
	}

	/**
	 * Chooses bar height, padding, bullet kind and image folder from the width, loads the first
	 * brick image from that folder, and sizes the grid to fit. Widths over 220 force 15 by 10 and
	 * width 128 forces 10 by 10; other widths, including exactly 220, keep the computed size.
	 */
	private void setupScreenLayout(int width, int height) {
		if (width < 220) {
			bulletKind = 1;
			bottomBarHeight = 15;
			layoutPadding = 1;
		} else if (width >= 220) {
			bottomBarHeight = 25;
			bulletKind = 4;
			layoutPadding = 5;
			imageFolder = "images";
		}
		try {
			brickImages0[0] = Image.createImage("/" + imageFolder + "/Bricks/Brick0.png");
		} catch (Exception e) {
			System.out.println("unable to load brick");
		}
		int brickImageWidth = brickImages0[0].getWidth();
		if (getWidth() == 128) {
			wallMargin = 7;
		} else {
			wallMargin = 9;
		}
		// Columns fill the width inside both walls at brick width plus one. A 176-pixel screen
		// with a 20-pixel brick and wall 9 gives (176 - 18) / 21 = 7.
		gridCols = (getWidth() - wallMargin * 2) / (brickImageWidth + 1);
		int brickImageHeight = brickImages0[0].getHeight();
		// Rows fill the height left after the walls, the bar and five twelfths of the screen.
		// Height 208, wall 9, bar 15 and a 10-pixel brick give (208 - 18 - 15 - 85) / 10 + 1 = 10.
		gridRows = (getHeight() - wallMargin * 2 - bottomBarHeight - getHeight() / 12 * 5) / brickImageHeight + 1;
		if (width > 220) {
			gridRows = 15;
			gridCols = 10;
			return;
		}
		if (width == 128) {
			gridRows = 10;
			gridCols = 10;
		}
	}

	/**
	 * Picks the frame delay and base speeds from the screen area in pixels; larger screens get
	 * shorter sleeps and faster balls. The last line overrides each branch's paddle speed with
	 * ball speed plus 3. A 176 by 208 screen (36608) gets delay 8, speed 2 and paddle speed 5.
	 */
	private void setSpeedByArea(int area) {
		if (area < 16400) {
			frameDelay = 20;
			baseSpeedY = 2;
			baseSpeedX = 2;
			ballSpeedY = 2;
			ballSpeedX = 2;
			paddleSpeed = 2;
		} else if (area < 20500) {
			frameDelay = 14;
			baseSpeedY = 2;
			baseSpeedX = 2;
			ballSpeedY = 2;
			ballSpeedX = 2;
			paddleSpeed = 2;
		} else if (area < 39000) {
			frameDelay = 8;
			baseSpeedY = 2;
			baseSpeedX = 2;
			ballSpeedY = 2;
			ballSpeedX = 2;
			paddleSpeed = 2;
		} else if (area < 43400) {
			frameDelay = 7;
			baseSpeedY = 2;
			baseSpeedX = 2;
			ballSpeedY = 2;
			ballSpeedX = 2;
			paddleSpeed = 2;
		} else if (area < 77000) {
			frameDelay = 4;
			baseSpeedY = 3;
			baseSpeedX = 3;
			ballSpeedY = 3;
			ballSpeedX = 3;
			paddleSpeed = 3;
		} else {
			frameDelay = 2;
			baseSpeedY = 5;
			baseSpeedX = 5;
			ballSpeedY = 5;
			ballSpeedX = 5;
			paddleSpeed = 5;
		}
		paddleSpeed = ballSpeedX + 3;
	}

	/**
	 * Moves the paddle by paddleSpeed, carries unlaunched balls with it, and launches on FIRE. The
	 * body runs once per ball, so the paddle step repeats for each ball.
	 */
	private void handlePaddleKeys(int keys) {
		for (int i = 0; i < ballCount; i++) {
			if ((keys & LEFT_PRESSED) != 0) {
				// The left limit keeps the paddle's left edge at x 10, so a 40-pixel paddle stops
				// at centre 30.
				paddleX = Math.max(10 + paddleWidth / 2, paddleX - paddleSpeed);
				if (!balls[i].launched || paddleMoved) {
					balls[i].x = paddleX - ballSize / 2 - paddleOffset;
				}
			} else if ((keys & RIGHT_PRESSED) != 0) {
				// Right limit: on a 240-wide screen paddleMaxX is 220, so a 40-pixel paddle stops
				// at centre 210.
				paddleX = Math.min(10 + paddleMaxX - paddleWidth / 2, paddleX + paddleSpeed);
				if (!balls[i].launched || paddleMoved) {
					balls[i].x = paddleX - ballSize / 2 - paddleOffset;
				}
			}
			if (!launchWait && (keys & FIRE_PRESSED) != 0) {
				if (launchWait) {
					launchWait = false;
					resetPending = true;
					state = 9;
				}
				paddleMoved = false;
				paddleOffset = 0;
				balls[i].launch();
			}
		}
	}

	/**
	 * FIRE closes help or about, clears hasFrame so the menu skips keys on its first frame, and
	 * returns to state 9.
	 */
	private void handleCloseKeys(int keys) {
		if (modalActive && (keys & FIRE_PRESSED) != 0) {
			state = 9;
			hasFrame = false;
			modalActive = false;
		}
	}

	/**
	 * Draws step rounds of 30 horizontal bands 10 pixels apart, with round i's bands 2i + 1 pixels
	 * tall in random colours, and flushes after each round. A band that would reach the bottom
	 * wall is skipped. On multiples of ten, stageImages[level / 10 - 1] is drawn on top, so level
	 * 20 shows the second banner and the five banners cover levels up to 50.
	 */
	private void drawStripes(Graphics g, int step) {
		noiseSeed += random.nextInt(999999);
		for (int i = 0; i < step; i++) {
			for (int j = 0; j < 30; j++) {
				noiseSeed += 4161;
				noiseSeed += random.nextInt(999999);
				g.setColor(noiseSeed);
				if (j * 10 - i + 10 + i * 2 + 6 < getHeight() - bottomBarHeight - wallMargin) {
					g.drawRect(10, j * 10 - i + 10 + 5, screenWidth - 20 - 1, i * 2 + 1);
				}
			}
			if (level % 10 == 0) {
				g.drawImage(stageImages[level / 10 - 1], getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			flushGraphics();
		}
	}

	/**
	 * Draws the two in-game buttons, the score zero-padded to five digits in the centre, and one
	 * life icon per life along the top right. Score 42 shows "00042"; from 10000 no padding is
	 * added.
	 */
	private void drawStatusBar(Graphics g) {
		g.setColor(16777215);
		String padding = "";
		if (score == 0) {
			padding = padding + "00000";
		} else if (score < 10) {
			padding = padding + "0000";
		} else if (score < 100) {
			padding = padding + "000";
		} else if (score < 1000) {
			padding = padding + "00";
		} else if (score < 10000) {
			padding = padding + "0";
		}
		String scoreText = padding + "" + score;
		g.drawImage(inGameButtons[0], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		// From level 30 the score is drawn in colour 0 instead of white.
		if (level >= 30) {
			g.setColor(0);
		} else {
			g.setColor(16777215);
		}
		g.drawString(scoreText, paddleMaxX / 2 + 13, screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(inGameButtons[1], getWidth(), screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		// Icons are 7 pixels apart, moving left from 15 pixels inside the right edge.
		for (int i = 0; i < lives; i++) {
			g.drawImage(lifeImage, getWidth() - 10 - 7 * i - 5, 1, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Marks every type-9 cell exploding, whether or not it still stands; drawGame only animates
	 * cells whose hits are above 0.
	 */
	private void explodeBombs(Graphics g) {
		for (int row = 0; row < gridRows; row++) {
			for (int col = 0; col < gridCols; col++) {
				if (bricks[row][col].type == 9) {
					bricks[row][col].exploding = true;
				}
			}
		}
	}

	/**
	 * Sets exploding on the four orthogonal neighbours that are non-empty and still standing;
	 * metal bricks, at hits -1, are left out. A bomb set off this way spreads again when its own
	 * explosion finishes, giving chains.
	 */
	private void explodeNeighbours(int row, int col) {
		if (col != 0 && bricks[row][col - 1].type != 0 && bricks[row][col - 1].hits > 0) {
			bricks[row][col - 1].exploding = true;
		}
		if (col != gridCols - 1 && bricks[row][col + 1].type != 0 && bricks[row][col + 1].hits > 0) {
			bricks[row][col + 1].exploding = true;
		}
		if (row != 0 && bricks[row - 1][col].type != 0 && bricks[row - 1][col].hits > 0) {
			bricks[row - 1][col].exploding = true;
		}
		if (row != gridRows - 1 && bricks[row + 1][col].type != 0 && bricks[row + 1][col].hits > 0) {
			bricks[row + 1][col].exploding = true;
		}
	}

	/**
	 * Starts the stage music, then slides the wall up from the bottom in steps of 20 - frameDelay
	 * pixels, sleeping frameDelay per ring. FIRE sets abortRequested and ends the slide early.
	 * Levels 1 to 10 play track 4, 11 to 20 track 5, 21 to 30 track 6 and 31 to 50 track 7; beyond
	 * that track 7 stops. With frameDelay 4 the wall rises 16 pixels a step.
	 */
	private void playIntro(Graphics g) {
		drawBackground(g);
		if (!sound.muted) {
			if (level < 11) {
				sound.playTrack(4);
			} else if (level < 21) {
				sound.playTrack(5);
			} else if (level < 31) {
				sound.playTrack(6);
			} else if (level < 41) {
				sound.playTrack(7);
			} else if (level < 51) {
				sound.playTrack(7);
			} else {
				sound.stopTrack(7);
			}
		}
		g.drawImage(paddleImages[paddleImageIndex], paddleX, paddleY, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(backgroundColors[colorIndex]);
		g.fillRect(0, 0, screenWidth, screenHeight - bottomBarHeight);
		int[] shades = {2575859, 2245100, 1849061, 1452253, 857810, 527539, 330119, 264041, 197966, 131890};
		g.setColor(backgroundColors[colorIndex]);
		g.fillRect(0, 0, screenWidth, screenHeight - bottomBarHeight);
		if (getWidth() < 200) {
			wallMargin = 7;
		} else {
			wallMargin = 9;
		}
		for (int offset = getHeight() - bottomBarHeight; offset > 0; offset -= 20 - frameDelay) {
			handleSkipKeys(getKeyStates());
			if (abortRequested) {
				break;
			}
			g.setColor(backgroundColors[colorIndex]);
			g.fillRect(0, 0, screenWidth, screenHeight - bottomBarHeight);
			for (int i = wallMargin; i >= 0; i--) {
				g.setColor(shades[i]);
				g.drawRect(i, i + offset, screenWidth - 2 * i, screenHeight - bottomBarHeight - i * 2 - offset);
				try {
					Thread.sleep(frameDelay);
				} catch (Exception e) {}
			}
			drawBackground(g);
			drawStatusBar(g);
			flushGraphics();
		}
		introPhase = false;
	}

	/**
	 * Enters the play state and slides each standing brick in from the right wall to its place.
	 * Each step redraws the background, the paddle and every brick already placed. FIRE sets
	 * abortRequested and ends all remaining slides, and a switch to state 9 stops it too. Empty
	 * cells are skipped without a step.
	 */
	private void slideInBricks(Graphics g) {
		selectBrickSet();
		state = 1;
		int[][] placed = new int[gridRows][gridCols];
		for (int row = 0; row < gridRows && state != 9; row++) {
			if (abortRequested) {
				// Polling again clears the latched key state from the press that skipped the
				// animation.
				getKeyStates();
				break;
			}
			for (int col = 0; col < gridCols && state != 9; col++) {
				handleSkipKeys(getKeyStates());
				if (abortRequested) {
					getKeyStates();
					break;
				}
				if (bricks[row][col].hits != 0) {
					// Each slide starts one brick width inside the right wall.
					for (int slideX = screenWidth - wallMargin - currentBricks[0].getWidth(); slideX > bricks[row][col].x; slideX -= 20 - frameDelay) {
						if (abortRequested) {
							getKeyStates();
							break;
						}
						drawBackground(g);
						try {
							if (bricks[row][col].type != 10) {
								g.drawImage(currentBricks[bricks[row][col].type], slideX, bricks[row][col].y, Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(metalBrickImage, slideX, bricks[row][col].y, Graphics.TOP | Graphics.LEFT);
							}
							for (int r = 0; r < gridRows; r++) {
								for (int c = 0; c < gridCols; c++) {
									if (placed[r][c] == 1) {
										if (bricks[r][c].type != 10) {
											g.drawImage(currentBricks[bricks[r][c].type], bricks[r][c].x, bricks[r][c].y, Graphics.TOP | Graphics.LEFT);
										} else {
											g.drawImage(metalBrickImage, bricks[r][c].x, bricks[r][c].y, Graphics.TOP | Graphics.LEFT);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						g.drawImage(paddleImages[paddleImageIndex], paddleX, paddleY, Graphics.BOTTOM | Graphics.HCENTER);
						if (showPaddleGuide) {
							g.setColor(6160229);
							g.drawLine(paddleX - paddleImages[paddleImageIndex].getWidth() / 2, paddleY - paddleImages[paddleImageIndex].getHeight(),
									paddleX + paddleImages[paddleImageIndex].getWidth() / 2 - 1, paddleY - paddleImages[paddleImageIndex].getHeight());
							g.drawLine(paddleX - paddleImages[paddleImageIndex].getWidth() / 2, paddleY - paddleImages[paddleImageIndex].getHeight() + 1,
									paddleX + paddleImages[paddleImageIndex].getWidth() / 2 - 1, paddleY - paddleImages[paddleImageIndex].getHeight() + 1);
						}
						if (state == 9) {
							break;
						}
						g.setColor(16776960);
						if (gunsEnabled) {
							g.drawImage(gunImages[0], paddleX - paddleImages[paddleImageIndex].getWidth() / 2, paddleY, Graphics.BOTTOM | Graphics.LEFT);
							g.drawImage(gunImages[0], paddleX + paddleImages[paddleImageIndex].getWidth() / 2, paddleY, Graphics.BOTTOM | Graphics.RIGHT);
						}
						flushGraphics();
					}
					// Marks the brick so later steps draw it in place.
					placed[row][col] = 1;
				}
			}
		}
		introPhase = false;
	}

	/**
	 * With guns on, FIRE launches a pair from the first two adjacent free slots, one at each gun,
	 * starting at the gun's top. A paddle centred at 200 and 40 wide, with a 6-pixel gun and
	 * spread 2, puts them at x 182 and 216. A pair fires on each frame FIRE is held, until slots
	 * run out.
	 */
	private void handleFireKeys(int keys) {
		if (gunsEnabled && (keys & FIRE_PRESSED) != 0 && activeBullets < bulletCount - 1) {
			for (int i = 0; i < bulletCount - 1; i++) {
				if (bulletFree[i] && bulletFree[i + 1]) {
					bullets[i].x = paddleX - paddleImages[paddleImageIndex].getWidth() / 2 + gunImages[0].getWidth() / 2 - bulletSpread / 2;
					bullets[i].y = paddleY - gunImages[0].getHeight();
					bullets[i].active = true;
					activeBullets++;
					bulletFree[i] = false;
					i++;
					bullets[i].x = paddleX + paddleImages[paddleImageIndex].getWidth() / 2 - gunImages[0].getWidth() / 2 - bulletSpread / 2;
					bullets[i].y = paddleY - gunImages[0].getHeight();
					bullets[i].active = true;
					activeBullets++;
					bulletFree[i] = false;
					return;
				}
			}
		}
	}

	/**
	 * Up and down move the selection with wrap-around: up from 0 goes to 5, down from 5 goes to 0.
	 * FIRE sets state to the selection plus one. Play switches from menu music to the level track,
	 * and High Scores resets hasFrame and showingHighscores before dispatchState opens it.
	 */
	private void handleMenuKeys(int keys) {
		if ((keys & UP_PRESSED) != 0) {
			menuSelection--;
			if (menuSelection < 0) {
				menuSelection = 5;
			}
		} else if ((keys & DOWN_PRESSED) != 0) {
			menuSelection++;
			if (menuSelection > 5) {
				menuSelection = 0;
			}
		}
		if ((keys & FIRE_PRESSED) != 0) {
			state = menuSelection + 1;
			if (state == 1) {
				sound.stopTrack(0);
				sound.playTrack(4 + level / 10);
				return;
			}
			if (state == 2) {
				hasFrame = false;
				showingHighscores = false;
			}
		}
	}

	/**
	 * FIRE requests skipping the intro or the brick slide.
	 */
	private void handleSkipKeys(int keys) {
		if ((keys & FIRE_PRESSED) != 0) {
			abortRequested = true;
		}
	}

	/**
	 * While launchWait is set, alternates a menu frame and a five-line prompt; the menu frame's
	 * readKeys sends keys to paddle handling during it.
	 */
	private void showColorPrompt(Graphics g) {
		while (launchWait) {
			showMenu(g);
			showMessage(g, "BLUE/GREEN/RED/YELLO/PURPLE", 5);
		}
	}

	/**
	 * Polls once and routes the keys: to the paddle only while launchWait is set, to paddle and
	 * guns in play, to the close handler on help and about, and to the menu handler on the menu.
	 */
	private void readKeys() {
		int keys = getKeyStates();
		if (launchWait) {
			handlePaddleKeys(keys);
		} else if (state == 1) {
			handlePaddleKeys(keys);
			handleFireKeys(keys);
		}
		if (state == 3 || state == 5) {
			handleCloseKeys(keys);
		}
		if (state == 9) {
			handleMenuKeys(keys);
		}
	}

	/**
	 * Creates new Ball objects at startX with the current speeds, resting above the
	 * bottom-anchored paddle at paddleY - paddleHeight - ballSize; paddleHeight and ballSize must
	 * be set first.
	 */
	private void createBalls(int startX) {
		int ballY = paddleY - paddleHeight - ballSize;
		for (int i = 0; i < ballCount; i++) {
			balls[i] = new Ball(this, startX, ballY, ballSpeedX, ballSpeedY);
		}
	}

	/**
	 * Levels 1 to 9 use set 0, 10 to 19 set 10, and so on; level 40 and above use set 40.
	 */
	private void selectBrickSet() {
		if (level >= 40) {
			currentBricks = brickImages40;
			return;
		}
		if (level >= 30) {
			currentBricks = brickImages30;
			return;
		}
		if (level >= 20) {
			currentBricks = brickImages20;
			return;
		}
		if (level >= 10) {
			currentBricks = brickImages10;
			return;
		}
		currentBricks = brickImages0;
	}

	/**
	 * Blocking name-entry screen shown at game over. Each pass polls keys and draws the score, the
	 * blinking current letter, the letters so far and the action, then sleeps 90 ms. letterCursor
	 * 2 to 27 maps to A to Z in typedName, and tiles are cut from the font strip at 9 pixels each.
	 * On exit the typed name becomes playerName, and "CHEAT" toggles the cheat mode.
	 */
	private void enterName(Graphics g) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int[] letters = new int[255];
		char[] alphabetChars = alphabet.toCharArray();
		letterCursor = 2;
		letterAdded = false;
		typedName = "";
		nameDone = false;
		nameLength = 0;
		optionRow = 1;
		try {
			while (!nameDone) {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				handleNameKeys(getKeyStates());
				if (nameDone) {
					break;
				}
				g.drawImage(enterNameImage, screenWidth / 2, screenHeight / 2 - 40, Graphics.VCENTER | Graphics.HCENTER);
				letterImage = Image.createImage(fontImage, letterCursor * 9, 0, 9, 12, Sprite.TRANS_NONE);
				String scoreText = "" + score;
				g.setColor(128034);
				g.drawString("You Scored: " + scoreText, screenWidth / 2, screenHeight / 2 - 65, Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0);
				// The current letter blinks on every other pass while the letter row is selected.
				if (blinkCounter % 2 == 0 && optionRow == 1) {
					g.drawImage(letterImage, screenWidth / 2, screenHeight / 2 - 20, Graphics.VCENTER | Graphics.HCENTER);
				}
				blinkCounter++;
				if (optionRow == 0) {
					g.drawImage(textLeftImage, screenWidth / 2 - 6, screenHeight / 2 + 20, Graphics.VCENTER | Graphics.RIGHT);
					g.drawImage(textRightImage, screenWidth / 2 + 8, screenHeight / 2 + 20, Graphics.VCENTER | Graphics.LEFT);
				} else {
					g.setColor(1113856);
					g.drawRect(screenWidth / 2 - 4, screenHeight / 2 - 6, 9, 12);
					g.drawImage(textLeftImage, screenWidth / 2 - 6, screenHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
					g.drawImage(textRightImage, screenWidth / 2 + 8, screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
				}
				if (letterAdded && !nameDone) {
					// The tile index is stored for drawing, and the letter is appended to
					// typedName.
					letters[nameLength] = letterCursor;
					nameLength++;
					typedName = typedName + alphabetChars[letterCursor - 2];
					letterAdded = false;
				}
				// Letters are drawn right to left from just left of centre, so the last one typed
				// sits nearest the cursor.
				for (int i = 0; i < nameLength; i++) {
					letterImage = Image.createImage(fontImage, letters[nameLength - i - 1] * 9, 0, 9, 12, Sprite.TRANS_NONE);
					g.drawImage(letterImage, screenWidth / 2 - i * 9 - 9, screenHeight / 2 - 20, Graphics.VCENTER | Graphics.HCENTER);
				}
				Thread.sleep(90L);
				// Action shown at the bottom: exit when there are no letters and the choice is 0,
				// delete when there are letters and the choice is 0, submit when the choice is 1.
				if (nameLength == 0 && submitChoice == 0 && optionRow == 0) {
					g.drawImage(exitImage, screenWidth / 2, screenHeight / 2 + 40, Graphics.VCENTER | Graphics.HCENTER);
				} else if (submitChoice == 0 && optionRow == 0) {
					g.drawImage(deleteImage, screenWidth / 2, screenHeight / 2 + 40, Graphics.VCENTER | Graphics.HCENTER);
				} else if (submitChoice == 1 && optionRow == 0) {
					g.drawImage(submitImage, screenWidth / 2, screenHeight / 2 + 40, Graphics.VCENTER | Graphics.HCENTER);
				}
				letterImage = Image.createImage(fontImage, letterCursor * 9, 0, 9, 12, Sprite.TRANS_NONE);
				g.drawImage(letterImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
				letterImage = Image.createImage(fontImage, submitChoice * 9, 0, 9, 12, Sprite.TRANS_NONE);
				g.drawImage(letterImage, screenWidth / 2, screenHeight / 2 + 20, Graphics.VCENTER | Graphics.HCENTER);
				flushGraphics();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (typedName.length() > 0) {
			// Entering CHEAT switches cheat mode on with guns, paddle guide, piercing ball, 10
			// lives and the big ball, or switches it off; levelStep stays 1 either way.
			if (typedName.compareTo("CHEAT") == 0) {
				if (cheatEnabled) {
					cheatEnabled = false;
					levelStep = 1;
				} else {
					cheatEnabled = true;
					levelStep = 1;
					gunsEnabled = true;
					showPaddleGuide = true;
					piercingBall = true;
					lives = 10;
					ballImageIndex = 2;
				}
			}
			// Only the first letter stays upper case: "ACE" becomes "Ace".
			playerName = typedName.substring(0, 1) + typedName.substring(1).toLowerCase();
			return;
		}
		playerName = "Unknown";
	}

	/**
	 * Blocking options screen with difficulty, sound and exit rows; it starts on exit and repeats
	 * until FIRE is pressed there. Difficulty shows as five 6-pixel bars, filled up to its value,
	 * and the selected row is marked with a different colour from the others.
	 */
	private void showOptions(Graphics g) {
		nameDone = false;
		nameLength = 0;
		optionRow = -1;
		try {
			while (!nameDone) {
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				handleOptionKeys(getKeyStates());
				g.setColor(3211387);
				g.fillRect(45, screenHeight / 2 - 40, 150, 120);
				if (nameDone) {
					break;
				}
				g.drawImage(difficultyImage, screenWidth / 2 - 45, screenHeight / 2 - 15, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(soundImage, screenWidth / 2 - 45, screenHeight / 2 + 21, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(exitOptionsImage, screenWidth / 2, screenHeight / 2 + 65, Graphics.VCENTER | Graphics.HCENTER);
				if (optionRow == 1) {
					g.setColor(1113856);
					g.drawImage(textLeftImage, screenWidth / 2 - 11, screenHeight / 2 - 15, Graphics.VCENTER | Graphics.RIGHT);
					g.drawImage(textRightImage, screenWidth / 2 + 45, screenHeight / 2 - 15, Graphics.VCENTER | Graphics.LEFT);
					for (int bar = 0; bar < this.difficulty; bar++) {
						// Each bar's x is 9 pixels left of centre plus 11 per bar, from bar + bar
						// * 10.
						g.fillRect(screenWidth / 2 - 9 + bar + bar * 10, screenHeight / 2 - 20, 6, 10);
					}
					for (int bar = this.difficulty; bar < 5; bar++) {
						g.drawRect(screenWidth / 2 - 9 + bar + bar * 10, screenHeight / 2 - 20, 6, 10);
					}
					g.setColor(1480977);
					g.drawRect(screenWidth / 2 + 11, screenHeight / 2 + 16, 9, 11);
					if (soundOn) {
						// Glyph tile submitChoice stands for the sound state and is flipped with
						// it by handleOptionKeys.
						letterImage = Image.createImage(fontImage, submitChoice * 9, 0, 9, 12, Sprite.TRANS_NONE);
						g.drawImage(letterImage, screenWidth / 2 + 15, screenHeight / 2 + 21, Graphics.VCENTER | Graphics.HCENTER);
					} else {
						letterImage = Image.createImage(fontImage, submitChoice * 9, 0, 9, 12, Sprite.TRANS_NONE);
						g.drawImage(letterImage, screenWidth / 2 + 15, screenHeight / 2 + 22, Graphics.VCENTER | Graphics.HCENTER);
					}
					g.drawRect(screenWidth / 2 - 22, screenHeight / 2 + 56, 43, 18);
				} else if (optionRow == 0) {
					g.setColor(1480977);
					for (int bar = 0; bar < this.difficulty; bar++) {
						g.fillRect(screenWidth / 2 - 9 + bar + bar * 10, screenHeight / 2 - 20, 6, 10);
					}
					for (int bar = this.difficulty; bar < 5; bar++) {
						g.drawRect(screenWidth / 2 - 9 + bar + bar * 10, screenHeight / 2 - 20, 6, 10);
					}
					g.setColor(1113856);
					g.drawRect(screenWidth / 2 + 11, screenHeight / 2 + 16, 9, 11);
					g.drawRect(screenWidth / 2 + 10, screenHeight / 2 + 15, 11, 13);
					if (soundOn) {
						letterImage = Image.createImage(fontImage, submitChoice * 9, 0, 9, 12, Sprite.TRANS_NONE);
						g.drawImage(letterImage, screenWidth / 2 + 15, screenHeight / 2 + 21, Graphics.VCENTER | Graphics.HCENTER);
					} else {
						letterImage = Image.createImage(fontImage, submitChoice * 9, 0, 9, 12, Sprite.TRANS_NONE);
						g.drawImage(letterImage, screenWidth / 2 + 15, screenHeight / 2 + 22, Graphics.VCENTER | Graphics.HCENTER);
					}
					g.setColor(1480977);
					g.drawRect(screenWidth / 2 - 22, screenHeight / 2 + 56, 43, 18);
				} else if (optionRow == -1) {
					g.setColor(1480977);
					for (int bar = 0; bar < this.difficulty; bar++) {
						g.fillRect(screenWidth / 2 - 9 + bar + bar * 10, screenHeight / 2 - 20, 6, 10);
					}
					for (int bar = this.difficulty; bar < 5; bar++) {
						g.drawRect(screenWidth / 2 - 9 + bar + bar * 10, screenHeight / 2 - 20, 6, 10);
					}
					g.drawRect(screenWidth / 2 + 11, screenHeight / 2 + 16, 9, 11);
					if (soundOn) {
						letterImage = Image.createImage(fontImage, submitChoice * 9, 0, 9, 12, Sprite.TRANS_NONE);
						g.drawImage(letterImage, screenWidth / 2 + 15, screenHeight / 2 + 21, Graphics.VCENTER | Graphics.HCENTER);
					} else {
						letterImage = Image.createImage(fontImage, submitChoice * 9, 0, 9, 12, Sprite.TRANS_NONE);
						g.drawImage(letterImage, screenWidth / 2 + 15, screenHeight / 2 + 22, Graphics.VCENTER | Graphics.HCENTER);
					}
					g.setColor(1113856);
					g.drawRect(screenWidth / 2 - 22, screenHeight / 2 + 56, 43, 18);
				}
				flushGraphics();
				Thread.sleep(90L);
			}
			Thread.sleep(90L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left and right cycle submitChoice on the action row, or the letter on the letter row,
	 * wrapping between 2 and 27. On the action row, FIRE exits without submitting when the name is
	 * empty, submits when there are letters and the choice is 1, and otherwise deletes the last
	 * letter. On the letter row, FIRE adds a letter while there are fewer than 7. Up selects the
	 * letter row, down the action row.
	 */
	private void handleNameKeys(int keys) {
		if ((keys & LEFT_PRESSED) != 0) {
			if (optionRow == 0) {
				submitChoice--;
				if (submitChoice < 0) {
					submitChoice = 1;
				}
			} else if (optionRow == 1) {
				letterCursor--;
				if (letterCursor < 2) {
					letterCursor = 27;
				}
			}
		} else if ((keys & RIGHT_PRESSED) != 0) {
			if (optionRow == 0) {
				submitChoice++;
				if (submitChoice > 1) {
					submitChoice = 0;
				}
			} else if (optionRow == 1) {
				letterCursor++;
				if (letterCursor > 27) {
					letterCursor = 2;
				}
			}
		}
		if (!launchWait && (keys & FIRE_PRESSED) != 0) {
			if (nameLength == 0 && submitChoice == 0 && optionRow == 0) {
				submitScore = false;
				nameDone = true;
			}
			if (optionRow == 0 && submitChoice == 1 && nameLength > 0) {
				nameDone = true;
				submitScore = true;
				letterAdded = true;
			} else if (optionRow == 0) {
				if (nameLength != 0 && submitChoice == 0) {
					nameLength--;
					if (typedName.compareTo("") != 0) {
						typedName = typedName.substring(0, typedName.length() - 1);
					}
				}
			} else if (optionRow == 1 && nameLength < 7) {
				letterAdded = true;
			}
		}
		if ((keys & UP_PRESSED) != 0) {
			optionRow = 1;
			return;
		}
		if ((keys & DOWN_PRESSED) != 0) {
			optionRow = 0;
		}
	}

	/**
	 * Left and right change difficulty within 1 to 5 on its row. FIRE on the sound row toggles
	 * sound and its glyph, and FIRE on the exit row ends the screen. Up and down move between rows
	 * 1, 0 and -1 without wrapping.
	 */
	private void handleOptionKeys(int keys) {
		if ((keys & LEFT_PRESSED) != 0) {
			if (optionRow == 1) {
				difficulty--;
				if (difficulty < 1) {
					difficulty = 1;
				}
			}
		} else if ((keys & RIGHT_PRESSED) != 0 && optionRow == 1) {
			difficulty++;
			if (difficulty > 5) {
				difficulty = 5;
			}
		}
		if ((keys & FIRE_PRESSED) != 0) {
			if (optionRow == -1) {
				nameDone = true;
			} else if (optionRow == 0) {
				soundOn = !soundOn;
				// Unmuting restarts the menu track; muting stops track 1 first.
				if (sound.muted) {
					sound.muted = !sound.muted;
					sound.playTrack(0);
				} else {
					sound.stopTrack(1);
					sound.muted = !sound.muted;
				}
				submitChoice++;
				if (submitChoice > 1) {
					submitChoice = 0;
				}
			}
		}
		if ((keys & UP_PRESSED) != 0) {
			optionRow++;
			if (optionRow > 1) {
				optionRow = 1;
				return;
			}
		} else if ((keys & DOWN_PRESSED) != 0) {
			optionRow--;
			if (optionRow < -1) {
				optionRow = -1;
			}
		}
	}

	/**
	 * Picks one of three outcomes for each ball. An empty grid advances the level, and a live game
	 * with the ball waiting shows the level prompt. Otherwise the game ends: name entry, score
	 * storage, an optional submit, a 650 ms completed screen, then resetGame. bricksLeft counts
	 * only breakable bricks, so metal bricks don't count toward clearing a level.
	 */
	private void checkLevelState(Graphics g) {
		for (int i = 0; i < ballCount; i++) {
			// A cleared grid advances the level and frees all bullets. Game over is reached when
			// lives drop below 0 or the level passes 51; level 51, after the last level, shows the
			// win message.
			if (bricksLeft == 0) {
				level += levelStep;
				textPending = true;
				levelStarted = true;
				activeBullets = 0;
				for (int j = 0; j < bulletCount; j++) {
					bullets[j].active = false;
					bulletFree[j] = true;
				}
				// The ball returns to rest above the paddle, so the new grid from nextLevel starts
				// with it waiting.
				balls[i].launched = false;
				balls[i].x = paddleX - ballImages[ballImageIndex].getHeight() / 2;
				balls[i].y = paddleY - paddleHeight - ballImages[ballImageIndex].getHeight();
			} else if (lives >= 0 && level <= 51) {
				// Shown every frame until FIRE launches the ball; the readKeys call here is what
				// lets it launch.
				if (!balls[0].launched && !resetPending) {
					if (level < 51) {
						showMessage(g, " LEVEL " + level + "/ HIT FIRE  / TO PLAY", 3);
						readKeys();
					} else if (level == 51) {
						showMessage(g, "YOU WIN/SCORE: " + score, 2);
						readKeys();
					}
				}
			} else {
				textPending = true;
				introPhase = true;
				// highScore is set only while it is still 0.
				if (highScore == 0) {
					highScore = score;
				}
				enterName(g);
				// Stored as "score.level.name", the format that showHighscores splits on dots.
				String record = score + "." + level + "." + playerName;
				scoreStore.add(record);
				// The game counter advances at every game over, whether or not the score is
				// submitted.
				String games = nextGameCount();
				if (submitScore) {
					submitHighScore(score, playerName, level, games);
					submitScore = false;
				}
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(completedImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
				flushGraphics();
				try {
					Thread.sleep(650L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				balls[i].launched = false;
				if (levelResetPending) {
					resetPending = true;
					levelResetPending = false;
					state = 9;
				}
				resetGame();
			}
		}
	}

	// counts the games played in the "data" store and returns the new total
	private String nextGameCount() {
		try {
			String[] counts;
			// Reads the stored count, treating an empty store as "0", then deletes and recreates
			// the store so it holds only the new total. A stored "4" becomes "5" and "5" is
			// returned. Any exception, such as a non-numeric record, returns "1".
			if ((counts = dataStore.readAll()).length == 0) {
				counts = new String[1];
				counts[0] = "0";
			}
			dataStore.deleteStore();
			dataStore = new RecordStorage("data");
			System.out.println("length=" + dataStore.count());
			System.out.println("data: " + counts[0]);
			int games = Integer.parseInt(counts[0]) + 1;
			dataStore.add(Integer.toString(games));
			return Integer.toString(games);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("no data yet");
			return "1";
		}
	}

	/**
	 * Each falling power-up is advanced, drawn centred on its position and checked for a catch.
	 * buildLevel passes kinds 0 to 9, or 0 for empty cells, so every Brick gets a PowerUp and
	 * powerUp is set for each cell read here.
	 */
	private void drawPowerUps(Graphics g) {
		for (int row = 0; row < gridRows; row++) {
			for (int col = 0; col < gridCols; col++) {
				if (bricks[row][col].powerUp.falling) {
					bricks[row][col].powerUp.fall();
					g.drawImage(bricks[row][col].powerUp.image, bricks[row][col].powerUp.x, bricks[row][col].powerUp.y, Graphics.VCENTER | Graphics.HCENTER);
					bricks[row][col].powerUp.checkCatch();
				}
			}
		}
	}

	/**
	 * Draws each active bullet as a 2 by 3 rectangle in the stage's bullet colour.
	 */
	private void drawBullets(Graphics g) {
		try {
			for (int i = 0; i < bulletCount; i++) {
				if (bullets[i].active) {
					g.setColor(bulletColor);
					g.fillRect(bullets[i].x, bullets[i].y, 2, 3);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("bullet error");
		}
	}

	/**
	 * Collision tests run only while a ball is above the bottom brick row plus 11 pixels. In each
	 * row the scan stops at the first brick hit, so a ball hits at most one brick per row per
	 * frame, and a bomb hit is set exploding. Ball positions advance after the tests unless
	 * paddleMoved is set.
	 */
	private synchronized void moveBalls(Graphics g) {
		for (int i = 0; i < ballCount; i++) {
			if (balls[i].y < bricks[gridRows - 1][gridCols - 1].y + brickHeight + 1 + 10) {
				for (int row = 0; row < gridRows; row++) {
					int col = 0;
					while (col < gridCols) {
						if (!bricks[row][col].hitBy(balls[i])) {
							col++;
							continue;
						}
						if (bricks[row][col].type == 9) {
							bricks[row][col].exploding = true;
						}
						break;
					}
				}
			}
			if (!paddleMoved) {
				balls[i].update(g);
			}
		}
	}

	/**
	 * For each active bullet, finds its column from the top row's brick positions and tests that
	 * column's bricks from the top. The bullet is retired on a hit or once it is above y 11 at the
	 * top wall, then moved. A cleared grid retires each active bullet it reaches and zeroes the
	 * count.
	 */
	private synchronized void moveBullets(Graphics g) {
		try {
			int column = 0;
			for (int i = 0; i < bulletCount; i++) {
				if (bullets[i].active) {
					if (bricksLeft == 0) {
						bullets[i].active = false;
						activeBullets = 0;
						bulletFree[i] = true;
					}
					for (int col = 0; col < gridCols; col++) {
						if (bricks[0][col].x <= bullets[i].x && bricks[0][col].x + currentBricks[0].getWidth() >= bullets[i].x) {
							column = col;
							break;
						}
					}
					if (bullets[i].y < bricks[gridRows - 1][gridCols - 1].y + brickHeight + 1 + 10) {
						for (int row = 0; row < gridRows; row++) {
							if (bricks[row][column].hitBy(bullets[i])) {
								bullets[i].active = false;
								activeBullets--;
								bulletFree[i] = true;
								break;
							}
						}
					}
					if (bullets[i].y < 11) {
						bullets[i].active = false;
						activeBullets--;
						bulletFree[i] = true;
					}
					bullets[i].move();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// each row string has one character per column: '-' is a metal brick, '0' is empty, other digits are brick types
	private void buildLevel(String[] rows) {
		// Lays out bricks from the origin 10 + layoutPadding, stepping brickWidth + 1 across and
		// brickHeight + 1 down, and counts breakable bricks into bricksLeft. Types 1 to 5 take one
		// hit and 6 to 9 take two; metal gets hits -1 and is not counted. For "0055--5500",
		// columns 2 and 3 are one-hit type-5 bricks and columns 4 and 5 are metal. Each row string
		// needs at least gridCols characters, all digits or '-', since anything else throws from
		// parseInt.
		int brickX = 10 + layoutPadding;
		int brickY = 10 + layoutPadding;
		bricksLeft = 0;
		for (int row = 0; row < gridRows; row++) {
			int charPos = 1;
			for (int col = 0; col < gridCols; col++) {
				// A random kind is drawn for every cell, empty ones included.
				int powerUpKind = random.nextInt(randomRange);
				String cell;
				if ((cell = rows[row].substring(charPos - 1, charPos)).compareTo("-") == 0) {
					bricks[row][col] = new Brick(brickX, brickY, 10, -1, powerUpKind);
					bricks[row][col].hasPowerUp = false;
					brickX += brickWidth + 1;
					charPos++;
				} else {
					int type;
					if ((type = Integer.parseInt(cell)) != 0) {
						bricksLeft++;
						if (type < 6) {
							bricks[row][col] = new Brick(brickX, brickY, type, 1, powerUpKind);
						} else if (type >= 6 && type < 9) {
							bricks[row][col] = new Brick(brickX, brickY, type, 2, powerUpKind);
						} else {
							bricks[row][col] = new Brick(brickX, brickY, type, 2, powerUpKind);
						}
					} else {
						// Empty cells get hits 0 and power-up kind 0.
						bricks[row][col] = new Brick(brickX, brickY, type, 0, 0);
					}
					if (bricks[row][col].hits != 0) {
						int roll;
						// A roll of 2 or 7 out of 0 to 24 gives a power-up, a chance of 2 in 25.
						if ((roll = random.nextInt(25)) != 2 && roll != 7) {
							bricks[row][col].hasPowerUp = false;
						} else {
							bricks[row][col].hasPowerUp = true;
						}
					}
					brickX += brickWidth + 1;
					charPos++;
				}
			}
			brickY += brickHeight + 1;
			brickX = 10 + layoutPadding;
		}
	}

	/**
	 * One roll from 0 to 499 per ball can change both axes, since the ranges overlap. The limits
	 * are checked against the shared ballSpeedX and ballSpeedY, not the ball's own speed. A roll
	 * of 120 adds one to dx when ballSpeedX is under 10 and one to dy when ballSpeedY is under 10;
	 * a roll of 145 leaves dx alone.
	 */
	public final void randomizeBallSpeed() {
		for (int i = 0; i < ballCount; i++) {
			int roll;
			if ((roll = random.nextInt(500)) > 0 && roll < 145 && ballSpeedX < 10) {
				balls[i].dx++;
			}
			if (roll > 145 && roll < 245 && ballSpeedX > 4) {
				balls[i].dx--;
			}
			if (roll > 105 && roll < 345 && ballSpeedY < 10) {
				balls[i].dy++;
			}
			if (roll > 305 && roll < 500 && ballSpeedY > 4) {
				balls[i].dy--;
			}
		}
	}

	/**
	 * Returns the fixed layout for levels 1 to 50, each 15 strings of 10 characters. Any other
	 * number, including 51 for the win screen, gets the same layout as level 50.
	 */
	private String[] builtInLevel(int number) {
		if (number == 1) {
			return new String[]{"0000--0000", "0055--5500", "5500000055", "4000000004", "0400000040", "0040000400",
					"0400000040", "4099999904", "0000000000", "0000000000", "0041111400", "0000000000", "1400000041",
					"1199999911", "0000000000"};
		}
		if (number == 2) {
			return new String[]{"--008800--", "0000330000", "0033003300", "0403443040", "4000000004", "0450000450",
					"0045004500", "6004554006", "6000000006", "6000000006", "0003333000", "0911111190", "0099999900",
					"0003333000", "4400000044"};
		}
		if (number == 3) {
			return new String[]{"-55555555-", "0008888000", "0000000000", "0083333000", "0000008300", "0000008300",
					"0083333000", "0000008300", "0000008300", "0083333000", "0000440000", "0005555000", "0066666600",
					"0009999000", "8888888888"};
		}
		if (number == 4) {
			return new String[]{"0000110000", "0011--1100", "0000110000", "0010000100", "0111001110", "0010000100",
					"9001111009", "8000110008", "9800000089", "0980000890", "0098008900", "0009889000", "0009889000",
					"0098008900", "0980000890"};
		}
		if (number == 5) {
			return new String[]{"0009999000", "0009000000", "5009990005", "0500009050", "0059990500", "0005005000",
					"0052222500", "0502000050", "5002220005", "0000002000", "0002220000", "0000000000", "0000000000",
					"0000000000", "0000000000"};
		}
		if (number == 6) {
			return new String[]{"0101010101", "0033333300", "0101010101", "0033333300", "0101010101", "0101010101",
					"0033333300", "0101010101", "0033333300", "0101010101", "0101010101", "0033333300", "0101010101",
					"0033333300", "0101010101"};
		}
		if (number == 7) {
			return new String[]{"0012332100", "0055555500", "1114--4111", "0445555440", "4400110044", "0005225000",
					"0053333500", "0545005450", "0550000550", "6000000006", "0000000000", "0003333000", "0003333000",
					"0003333000", "0000000000"};
		}
		if (number == 8) {
			return new String[]{"9999889999", "9008338009", "9000880009", "9008338009", "9000880009", "9005555009",
					"9000000009", "9333333339", "9222222229", "9111111119", "9008338009", "9000880009", "9008338009",
					"9000880009", "9005555009"};
		}
		if (number == 9) {
			return new String[]{"2010101010", "2040302000", "20-06050-0", "2090809080", "2020406080", "2010101010",
					"2040302000", "20-06050-0", "2090809080", "2020406080", "0000000000", "0000000000", "0000000000",
					"0000000000", "0000000000"};
		}
		if (number == 10) {
			return new String[]{"8800880088", "2411111142", "8800880088", "2422222242", "8800880088", "2433333342",
					"8800880088", "2455555542", "8800880088", "2466666642", "8800880088", "2499999942", "8800880088",
					"2488888842", "8800880088"};
		}
		if (number == 11) {
			return new String[]{"2333223332", "3322002233", "2200000022", "3000000003", "1300000031", "1130000311",
					"1300220031", "3000000003", "0000000000", "0000000000", "0031221300", "0000000000", "1130000311",
					"1300220031", "3000000003"};
		}
		if (number == 12) {
			return new String[]{"1100220011", "0000110000", "0011001100", "0301331030", "3000000003", "0320000230",
					"0032002300", "0003223000", "2000000002", "2200000022", "2000000002", "0000110000", "0000000000",
					"0002222000", "0133333310"};
		}
		if (number == 13) {
			return new String[]{"3222332223", "0332222330", "0000000000", "0950099950", "9950900095", "0950000095",
					"0950099950", "0950000095", "0950900095", "9995099950", "0000000000", "0002332000", "0032222300",
					"0322332230", "2223333222"};
		}
		if (number == 14) {
			return new String[]{"0009999000", "0999009990", "9900000099", "99-4444-99", "0999--9990", "0049999400",
					"0004444000", "0000440000", "0400440000", "0040440000", "0040440040", "0004440400", "0000440400",
					"0000444000", "3333333333"};
		}
		if (number == 15) {
			return new String[]{"9555995559", "0995555990", "0000000000", "0460444446", "4460460000", "0460444460",
					"0460000046", "0460000046", "0460460046", "4446044460", "0000000000", "0005995000", "0095555900",
					"0955995590", "5559999555"};
		}
		if (number == 16) {
			return new String[]{"0000000000", "0000000000", "0001111000", "0011331100", "0113003110", "1140330411",
					"1403003041", "1403003041", "1403003041", "1140330411", "0114004110", "0011441100", "0001111000",
					"0000000000", "0000000000"};
		}
		if (number == 17) {
			return new String[]{"6666666666", "6000000006", "6000330006", "6003333006", "6000330006", "6000000006",
					"6000330006", "6005335006", "6000550006", "6000000006", "6005555006", "6000000006", "6333333336",
					"6666666666", "0000000000"};
		}
		if (number == 18) {
			return new String[]{"5006006005", "0500660050", "0050000500", "0003003000", "5000550005", "0500660050",
					"6050000506", "060500-060", "60-0000-06", "0-006600-0", "-00022000-", "0002002000", "00-0000-00",
					"0000660000", "0006006000"};
		}
		if (number == 19) {
			return new String[]{"4000000004", "5400000045", "0540000450", "0054004500", "4005445004", "5400450045",
					"0540000450", "0054005400", "0450000540", "4500450054", "5004554005", "0045005400", "0450000540",
					"4500000054", "5000000005"};
		}
		if (number == 20) {
			return new String[]{"4444444444", "0999999990", "0000000000", "0000000000", "0660006660", "6006060006",
					"0060060606", "0600060606", "6000060006", "6666006660", "0000000000", "0000110000", "0000000000",
					"0999999990", "4444444444"};
		}
		if (number == 21) {
			return new String[]{"5450054500", "4500545005", "5005450054", "0054500545", "0545005450", "5450054500",
					"4500545005", "5005450054", "0054500545", "0545005450", "5450054500", "4500545005", "5005450054",
					"0054500545", "0545005450"};
		}
		if (number == 22) {
			return new String[]{"2222222222", "3003830038", "8300383003", "3830038300", "0383003830", "0038300383",
					"3003830038", "8300383003", "3830038300", "0383003830", "0038300383", "3003830038", "8300383003",
					"3830038300", "3304334033"};
		}
		if (number == 23) {
			return new String[]{"5555555555", "0000000000", "0044444400", "0444444440", "0440004440", "0000044400",
					"0004444000", "0004440000", "0004440000", "0004440000", "0004440000", "0004440000", "0004440000",
					"0000000000", "5555555555"};
		}
		if (number == 24) {
			return new String[]{"8888888888", "0000001000", "0440441100", "4444414000", "4444144000", "0441440000",
					"1014400000", "1104000000", "1110440440", "0004444444", "0004444444", "0000444440", "0000044400",
					"0000004000", "8888888888"};
		}
		if (number == 25) {
			return new String[]{"4444444444", "0222222220", "0000000000", "0000000000", "0554055554", "5445454000",
					"0054055540", "0540000054", "5400054054", "5555405540", "0000000000", "0000110000", "0000000000",
					"0222222220", "4444444444"};
		}
		if (number == 26) {
			return new String[]{"2222222222", "0000000000", "0000444000", "0004444400", "0044440440", "0444444400",
					"0444444000", "0444440000", "0444444000", "0444444400", "0044444440", "0004444400", "0000444000",
					"0000000000", "2222222222"};
		}
		if (number == 27) {
			return new String[]{"5555555555", "5555555555", "5000440005", "0044444400", "0494444440", "4499494494",
					"4444449944", "0444444440", "0440990440", "0000990000", "0000990000", "0000990000", "0000990000",
					"0009999000", "3333333333"};
		}
		if (number == 28) {
			return new String[]{"6666666666", "6080660806", "6080660806", "6080660806", "6080660806", "6080660806",
					"6080660806", "6080660806", "6080660806", "6080660806", "6080660806", "6080660806", "6080660806",
					"6080660806", "6666666666"};
		}
		if (number == 29) {
			return new String[]{"7770000777", "0777007770", "0077777700", "0006666000", "0066006600", "0660000660",
					"6600990066", "0500990050", "0050000500", "0005005000", "0000550000", "0002332000", "0003223000",
					"0322332230", "3222222223"};
		}
		if (number == 30) {
			return new String[]{"5555555555", "2222222222", "6666666666", "7777777777", "9999999999", "5555555555",
					"4-422224-4", "6666666666", "7777777777", "9999999999", "0000000000", "0000000000", "0000000000",
					"0000000000", "0000000000"};
		}
		if (number == 31) {
			return new String[]{"4444554444", "4455005544", "5500000055", "7000000007", "1700000071", "1170000711",
					"1700660071", "7000000007", "0000000000", "0000000000", "0071111700", "0000000000", "1170000711",
					"1700660071", "7000000007"};
		}
		if (number == 32) {
			return new String[]{"7700880077", "0000--0000", "00--00--00", "040-44-040", "4000000004", "0450000450",
					"0045004500", "6004554006", "6000000006", "6000000006", "0004--4000", "0911111190", "0099999900",
					"0000000000", "4400000044"};
		}
		if (number == 33) {
			return new String[]{"7555555557", "0778888770", "0007777000", "0087777000", "0000008700", "0000008700",
					"0087777000", "0000008700", "0000008700", "0087777000", "0000440000", "0005555000", "0066666600",
					"0777777770", "8888888888"};
		}
		if (number == 34) {
			return new String[]{"0000110000", "0011771100", "0000110000", "0017777100", "0111001110", "0017777100",
					"9001111009", "8000110008", "9800000089", "0980000890", "0098008900", "0009889000", "0009889000",
					"0098008900", "0980000890"};
		}
		if (number == 35) {
			return new String[]{"0009999000", "0009000000", "5009990005", "0500009050", "0059990500", "0005005000",
					"0057777500", "0507000050", "5007770005", "0000007000", "0007770000", "0000000000", "0000000000",
					"0000000000", "0000000000"};
		}
		if (number == 36) {
			return new String[]{"0101010101", "0044--4400", "0101010101", "0044--4400", "0101010101", "0101010101",
					"0044--4400", "0101010101", "0044--4400", "0101010101", "0101010101", "0044--4400", "0101010101",
					"0044--4400", "0101010101"};
		}
		if (number == 37) {
			return new String[]{"0012--2100", "0055555500", "1117777111", "0445555440", "4400110044", "0005225000",
					"0054--4500", "0545005450", "0550000550", "6000000006", "0000000000", "0004--4000", "0004--4000",
					"0004--4000", "0000000000"};
		}
		if (number == 38) {
			return new String[]{"9999889999", "9008--8009", "9000880009", "9008--8009", "9000880009", "9005555509",
					"9000000009", "9444--4449", "9222222229", "9111111119", "9008--8009", "9000880009", "9008--8009",
					"9000880009", "9005555509"};
		}
		if (number == 39) {
			return new String[]{"2010101010", "2040-02000", "2070605070", "2090809080", "2020406080", "2010101010",
					"2040-02000", "2070605070", "2090809080", "2020406080", "0000000000", "0000000000", "0000000000",
					"0000000000", "0000000000"};
		}
		if (number == 40) {
			return new String[]{"5555555555", "2222--2222", "6666666666", "7777777777", "9999999999", "5555555555",
					"4-422224-4", "6666666666", "7777777777", "9999999999", "0000000000", "0000000000", "0000000000",
					"0000000000", "0000000000"};
		}
		if (number == 41) {
			return new String[]{"1110000000", "0111000000", "0011100000", "6001110000", "6600111000", "6660111000",
					"3666001110", "3366600111", "3666001110", "6660011100", "6600111000", "6001110000", "0011100000",
					"0111000000", "1110000000"};
		}
		if (number == 42) {
			return new String[]{"0008888000", "0088888800", "0777777770", "0066666600", "0005555000", "0008888000",
					"0088888800", "0777777770", "0066666600", "0005555000", "0008888000", "0088888800", "0777777770",
					"0066666600", "0005555000"};
		}
		if (number == 43) {
			return new String[]{"0000330000", "0033003300", "2200330022", "0022002200", "2200330022", "0000330000",
					"0033003300", "2200330022", "0022002200", "2200330022", "0000330000", "0033003300", "2200330022",
					"0022002200", "2200330022"};
		}
		if (number == 44) {
			return new String[]{"9990005888", "9090050808", "9090500808", "9995000888", "6660500444", "6060050404",
					"6060005404", "6660050444", "9990505888", "9095050808", "9090500808", "9995000888", "0220000220",
					"2002002002", "0220000220"};
		}
		if (number == 45) {
			return new String[]{"1111111111", "1222222221", "1244004421", "1244004421", "1244444421", "1222222221",
					"1111111111", "0000000000", "1111111111", "1222222221", "1244004421", "1244004421", "1244444421",
					"1222222221", "1111111111"};
		}
		if (number == 46) {
			return new String[]{"7700000077", "0770000770", "0077007700", "7007777007", "7700770077", "0770000770",
					"0077007700", "3007777003", "3377007733", "0770000770", "7733003377", "7003333007", "7733003377",
					"0770000770", "3077007703"};
		}
		if (number == 47) {
			return new String[]{"0055555500", "0222222220", "0077444770", "0076666670", "0076666670", "0076666670",
					"0077777770", "0900000090", "9000000009", "0900330090", "0090000900", "3309009003", "0330990330",
					"0033003300", "0003333000"};
		}
		if (number == 48) {
			return new String[]{"6780000876", "0678008760", "6780000876", "0678008760", "6780000876", "0678008670",
					"6780000867", "0000000000", "6780000876", "0678008760", "6780000876", "0678008760", "6780000876",
					"0678008670", "6780000867"};
		}
		if (number == 49) {
			return new String[]{"0456006540", "0456006540", "0045665400", "0004554000", "0000440000", "0000990000",
					"3009999003", "3300990033", "3330000333", "3300000033", "0456006540", "0456006540", "0045665400",
					"0004554000", "0000440000"};
		}
		if (number == 50) {
			return new String[]{"3213553123", "9888888889", "9877777789", "9876666789", "9876556789", "9876556789",
					"9876556789", "9876556789", "9876556789", "9876556789", "9876556789", "9876666789", "9877777789",
					"9888888889", "7788778877"};
		}
		return new String[]{"3213553123", "9888888889", "9877777789", "9876666789", "9876556789", "9876556789",
				"9876556789", "9876556789", "9876556789", "9876556789", "9876556789", "9876666789", "9877777789",
				"9888888889", "7788778877"};
	}

	/**
	 * Picks a downloaded layout by level modulo gridRows: with 15 rows, level 16 uses entry 1. It
	 * is used only when useDownloaded is non-zero, which downloadLevels sets after a successful
	 * download.
	 */
	private String[] downloadedLevel(int number) {
		return levelRows[number % gridRows];
	}

	// splits the downloaded text into rows of ten characters
	private void parseLevels(String data) {
		// Runs only when the last request succeeded. Row i is characters 10i to 10i + 9, and text
		// shorter than gridRows * 10 characters throws and is logged.
		if (httpClient.success) {
			try {
				int end = 10;
				String[] rows = new String[gridRows];
				for (int i = 0; i < gridRows; i++) {
					rows[i] = data.substring(end - 10, end);
					end += 10;
					levelRows[i] = rows;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends score, name, level and game count to the submit URL as query parameters without
	 * encoding, and logs the reply; failures are printed and swallowed.
	 */
	private void submitHighScore(int score, String name, int level, String games) {
		try {
			String url = scoreSubmitUrl + "?score=" + score + "&name=" + name + "&level=" + level + "&games=" + games;
			System.out.println("Reply from score submission" + httpClient.request("", url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the level file with an ID parameter and parses it, switching to downloaded levels
	 * only if the client reports success; either way the level goes back to 1.
	 */
	public final void downloadLevels() {
		downloading = true;
		try {
			levelsUrl = levelsUrl + "?ID=99901";
			parseLevels(httpClient.request("", levelsUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (httpClient.success) {
			useDownloaded = 2;
			System.out.println("download complete:");
		} else {
			System.out.println("download failure");
		}
		level = 1;
	}

	/**
	 * These static accessors expose the canvas's private fields to other classes; the setters
	 * return the value they stored.
	 */
	public static final int getPaddleY(BrickGameCanvas canvas) {
		return canvas.paddleY;
	}

	public static final int getSpareBalls(BrickGameCanvas canvas) {
		return canvas.spareBalls;
	}

	/**
	 * Post-decrement: returns the count before the decrease, so 1 spare ball returns 1 and leaves
	 * 0.
	 */
	public static final int decrementSpareBalls(BrickGameCanvas canvas) {
		return canvas.spareBalls--;
	}

	public static final int setBallImageIndex(BrickGameCanvas canvas, int index) {
		canvas.ballImageIndex = index;
		return index;
	}

	public static final int setPaddleX(BrickGameCanvas canvas, int x) {
		canvas.paddleX = x;
		return x;
	}

	public static final int getCenterX(BrickGameCanvas canvas) {
		return canvas.centerX;
	}

	public static final int setPaddleImageIndex(BrickGameCanvas canvas, int index) {
		canvas.paddleImageIndex = index;
		return index;
	}

	public static final int setPaddleWidth(BrickGameCanvas canvas, int width) {
		canvas.paddleWidth = width;
		return width;
	}

	/**
	 * Returns the live array, not a copy.
	 */
	public static final Image[] getPaddleImages(BrickGameCanvas canvas) {
		return canvas.paddleImages;
	}

	public static final int getPaddleImageIndex(BrickGameCanvas canvas) {
		return canvas.paddleImageIndex;
	}

	public static final int setPaddleHeight(BrickGameCanvas canvas, int height) {
		canvas.paddleHeight = height;
		return height;
	}

	public static final int getBallSpeedX(BrickGameCanvas canvas) {
		return canvas.ballSpeedX;
	}

	public static final int getBallSpeedY(BrickGameCanvas canvas) {
		return canvas.ballSpeedY;
	}

	public static final void redrawBackground(BrickGameCanvas canvas, Graphics g) {
		canvas.drawBackground(g);
	}

	public static final int getPaddleX(BrickGameCanvas canvas) {
		return canvas.paddleX;
	}

	public static final void createBallsAt(BrickGameCanvas canvas, int startX) {
		canvas.createBalls(startX);
	}

	public static final int setSpareBalls(BrickGameCanvas canvas, int count) {
		canvas.spareBalls = count;
		return count;
	}

	public static final int getBallCount(BrickGameCanvas canvas) {
		return canvas.ballCount;
	}

	public static final SoundPlayer getSound(BrickGameCanvas canvas) {
		return canvas.sound;
	}

	public static final int getPaddleHeight(BrickGameCanvas canvas) {
		return canvas.paddleHeight;
	}

	public static final int getPaddleWidth(BrickGameCanvas canvas) {
		return canvas.paddleWidth;
	}

	public static final Random getRandom(BrickGameCanvas canvas) {
		return canvas.random;
	}

	public static final Image[] getPowerUpImages(BrickGameCanvas canvas) {
		return canvas.powerUpImages;
	}

	/**
	 * Returns the index before the change: from 1, this returns 1 and leaves 2.
	 */
	public static final int nextPaddleImageIndex(BrickGameCanvas canvas) {
		return canvas.paddleImageIndex++;
	}

	/**
	 * Also returns the old index: from 1, this returns 1 and leaves 0.
	 */
	public static final int prevPaddleImageIndex(BrickGameCanvas canvas) {
		return canvas.paddleImageIndex--;
	}

	public static final Image[] getBallImages(BrickGameCanvas canvas) {
		return canvas.ballImages;
	}

	public static final int getBallImageIndex(BrickGameCanvas canvas) {
		return canvas.ballImageIndex;
	}

	public static final int getPaddleSpeed(BrickGameCanvas canvas) {
		return canvas.paddleSpeed;
	}

	/**
	 * Returns the speed before the increase.
	 */
	public static final int incrementPaddleSpeed(BrickGameCanvas canvas) {
		return canvas.paddleSpeed++;
	}

	/**
	 * Returns the level-0 set, not currentBricks.
	 */
	public static final Image[] getBrickImages(BrickGameCanvas canvas) {
		return canvas.brickImages0;
	}

	/**
	 * Returns the count before the decrement.
	 */
	public static final int decrementBricksLeft(BrickGameCanvas canvas) {
		return canvas.bricksLeft--;
	}

	/** One cell of the brick grid; type 10 is an unbreakable metal brick (hits -1). */
	public class Brick {
		public int x;
		public int y;
		public int type;
		/**
		 * -1 for metal, 0 for an empty or destroyed cell, otherwise the hits still needed.
		 */
		public int hits;
		/**
		 * Set by a hit that leaves the brick standing; drawGame then overlays the crack image.
		 */
		public boolean cracked;
		/**
		 * Set by bomb hits, explodeBombs and explodeNeighbours; drawGame animates the brick and
		 * then removes it.
		 */
		public boolean exploding;
		public PowerUp powerUp;
		public boolean hasPowerUp;
		/**
		 * Width and height come from the first level-0 brick image, whatever the brick's type.
		 */
		public int width;
		public int height;

		/**
		 * The power-up is created at the brick's centre for kinds 0 to 10; buildLevel decides
		 * hasPowerUp separately.
		 */
		public Brick(int x, int y, int type, int hits, int powerUpKind) {
			cracked = false;
			exploding = false;
			width = 0;
			height = 0;
			this.x = x;
			this.y = y;
			this.type = type;
			height = brickImages0[0].getHeight();
			width = brickImages0[0].getWidth();
			this.hits = hits;
			if (powerUpKind >= 0 && powerUpKind <= 10) {
				powerUp = new PowerUp(BrickGameCanvas.this, x + width / 2, y + height / 2, powerUpKind);
			}
		}

		/**
		 * Ignores metal bricks; otherwise takes one hit. A destroyed brick is counted off, scores
		 * type * 18 + 15 (type 5 gives 105) and releases its power-up, while a surviving brick
		 * shows a crack. Any hit on a bomb sets exploding, so a two-hit bomb hit once is finished
		 * by its explosion in drawGame, which counts it off without adding score. Returns true in
		 * every case, so callers treat metal as a hit too.
		 */
		public final boolean hit() {
			if (hits != -1) {
				hits--;
				if (hits == 0) {
					bricksLeft--;
					score += type * 18 + 15;
					if (hasPowerUp) {
						powerUp.falling = true;
					}
				} else {
					cracked = true;
				}
				if (type == 9) {
					exploding = true;
				}
			}
			return true;
		}

		/**
		 * Tests the ball's top-left, top-right, bottom-left and bottom-right corners in that order
		 * against the brick rectangle, edges included. For the first matching corner, the ball
		 * bounces on x when its half-size point has crossed the side it is moving toward;
		 * otherwise it bounces on y if that corner's y test holds. Then track 3 plays and hit()
		 * applies. With a brick at x 20 and width 20, a ball at x 38 of size 6 moving right has 38
		 * + 3 > 40 and bounces on x.
		 */
		public final boolean hitBy(Ball ball) {
			if (hits != 0) {
				// Each corner of the ball is tested in turn; the first corner inside the brick
				// decides the bounce, and with a piercing ball only metal bricks bounce.
				if (ball.x <= x + width && ball.x >= x && ball.y <= y + height && ball.y >= y) {
					if (ball.dx > 0 && ball.x + ballSize / 2 > x + width) {
						if (!piercingBall) {
							ball.bounceX();
						} else if (type == 10) {
							ball.bounceX();
						}
					} else if (ball.dy > 0 && ball.y + ballSize / 2 > y + height) {
						if (!piercingBall) {
							ball.bounceY();
						} else if (type == 10) {
							ball.bounceY();
						}
					}
					sound.playTrack(3);
					return hit();
				}
				if (ball.x + ballSize <= x + width && ball.x + ballSize >= x && ball.y <= y + height && ball.y >= y) {
					if (ball.dx < 0 && ball.x + ballSize / 2 < x) {
						if (!piercingBall) {
							ball.bounceX();
						} else if (type == 10) {
							ball.bounceX();
						}
					} else if (ball.dy > 0 && ball.y + ballSize / 2 > y + height) {
						if (!piercingBall) {
							ball.bounceY();
						} else if (type == 10) {
							ball.bounceY();
						}
					}
					sound.playTrack(3);
					return hit();
				}
				if (ball.x <= x + width && ball.x >= x && ball.y + ballSize <= y + height && ball.y + ballSize >= y) {
					if (ball.dx > 0 && ball.x + ballSize / 2 > x + width) {
						if (!piercingBall) {
							ball.bounceX();
						} else if (type == 10) {
							ball.bounceX();
						}
					} else if (ball.dy < 0 && ball.y + ballSize / 2 < y) {
						if (!piercingBall) {
							ball.bounceY();
						} else if (type == 10) {
							ball.bounceY();
						}
					}
					sound.playTrack(3);
					return hit();
				}
				if (ball.x + ballSize <= x + width && ball.x + ballSize >= x && ball.y + ballSize <= y + height
						&& ball.y + ballSize >= y) {
					if (ball.dx < 0 && ball.x + ballSize / 2 < x) {
						if (!piercingBall) {
							ball.bounceX();
						} else if (type == 10) {
							ball.bounceX();
						}
					} else if (ball.dy < 0 && ball.y + ballSize / 2 < y) {
						if (!piercingBall) {
							ball.bounceY();
						} else if (type == 10) {
							ball.bounceY();
						}
					}
					sound.playTrack(3);
					return hit();
				}
				if (ball.x <= x + width && ball.x >= x && ball.y <= y + height && ball.y >= y) {
					if (ball.dx < 0 && ball.x + ballSize / 2 < x) {
						if (!piercingBall) {
							ball.bounceX();
						} else if (type == 10) {
							ball.bounceX();
						}
					} else if (ball.dy < 0 && ball.x + ballSize / 2 > x) {
						if (!piercingBall) {
							ball.bounceY();
						} else if (type == 10) {
							ball.bounceY();
						}
					}
				}
			}
			return false;
		}

		/**
		 * A bullet point inside the brick box, measured with the static brickWidth and brickHeight
		 * and edges included, counts as a hit. hit() returns true, so moveBullets retires the
		 * bullet, metal bricks included.
		 */
		public final boolean hitBy(FallingItem bullet) {
			if (hits != 0) {
				if (bullet.x <= x + brickWidth && bullet.x >= x && bullet.y <= y + brickHeight && bullet.y >= y) {
					if (bullet.y > y + brickHeight) {
						bullet.active = false;
					}
					return hit();
				}
				if (bullet.x <= x + brickWidth && bullet.x >= x && bullet.y <= y + brickHeight && bullet.y >= y) {
					if (bullet.y + bulletSpread > y + brickHeight) {
						activeBullets--;
						bullet.active = false;
					}
					return hit();
				}
			}
			return false;
		}
	}

}
