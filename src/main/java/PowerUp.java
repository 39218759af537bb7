/*
 * A pickup that drops 3 px per fall call and, when caught by the paddle, applies one of ten
 * effects chosen by kind to the shared game state in BrickGameCanvas. This class only ever clears
 * the falling flag: on a catch, or once the item is past the paddle. Score rewards and penalties
 * are multiplied by scoreFactor, and each penalty is clamped so the score stays at zero or above.
 */
import javax.microedition.lcdui.Image;

public final class PowerUp {
    public int x, y, kind;	// x,y = where is this powerup now
    private final BrickGameCanvas outer;
    /**
     * Chosen once from kind in the constructor; its size drives the catch test.
     */
    public Image   image;
    public boolean falling;

    public PowerUp(BrickGameCanvas outer, int x,int y,int kind) {
        this.outer = outer;
        this.falling = false;
        this.x = x;
        this.y = y;
        this.kind = kind;
        // kind must be a valid index into the power-up image array.
        image = BrickGameCanvas.getPowerUpImages(outer)[kind];
    }

// powerups fly down slowly straight to player
    public final void fall() {
        y = y + 3;
    }

    /**
     * Vertically, the item's band from y - height/2 to y + height/2 must overlap the span from the
     * paddle top (paddleY - paddleHeight) down to paddleY. Horizontally, its left edge x or its
     * right edge x + width must lie within paddleX ± width/2.
     */
    public final void checkCatch() {
        if (y + image.getHeight()/2 >= BrickGameCanvas.getPaddleY(outer) - BrickGameCanvas.getPaddleHeight(outer) && y - image.getHeight()/2 <= BrickGameCanvas.getPaddleY(outer)
                && ((x <= BrickGameCanvas.getPaddleX(outer) + BrickGameCanvas.getPaddleWidth(outer)/2 && x >= BrickGameCanvas.getPaddleX(outer) - BrickGameCanvas.getPaddleWidth(outer)/2) || (x + image.getWidth() <= BrickGameCanvas.getPaddleX(outer) + BrickGameCanvas.getPaddleWidth(outer)/2 && x + image.getWidth() >= BrickGameCanvas.getPaddleX(outer) - BrickGameCanvas.getPaddleWidth(outer)/2))) {
            // falling is cleared both on a catch and on passing below the paddle; the constructor also
            // starts it false.
            falling = false;
            switch(kind){
                case 0: //Big paddle
                    // Paddle images step between indices 0 and 2, and the width and height are
                    // re-read from the new image.
                    if (BrickGameCanvas.getPaddleImageIndex(outer) < 2)
                        BrickGameCanvas.nextPaddleImageIndex(outer);
                    BrickGameCanvas.setPaddleWidth(outer, BrickGameCanvas.getPaddleImages(outer)[BrickGameCanvas.getPaddleImageIndex(outer)].getWidth());
                    BrickGameCanvas.setPaddleHeight(outer, BrickGameCanvas.getPaddleImages(outer)[BrickGameCanvas.getPaddleImageIndex(outer)].getHeight());
                    // Score changes scale with scoreFactor; e.g. scoreFactor 2 adds 2468 here.
                    outer.score += 1234*outer.scoreFactor;
                    break;
                case 1: //Small paddle
                    if (BrickGameCanvas.getPaddleImageIndex(outer) > 0)
                        BrickGameCanvas.prevPaddleImageIndex(outer);
                    BrickGameCanvas.setPaddleWidth(outer, BrickGameCanvas.getPaddleImages(outer)[BrickGameCanvas.getPaddleImageIndex(outer)].getWidth());
                    BrickGameCanvas.setPaddleHeight(outer, BrickGameCanvas.getPaddleImages(outer)[BrickGameCanvas.getPaddleImageIndex(outer)].getHeight());
                    outer.score -= 1234*outer.scoreFactor;
                    if(outer.score < 0) outer.score=0;
                    break;
                case 2: //Piercing ball
                    // ballSize is static, so the new size applies to every ball.
                    BrickGameCanvas.setBallImageIndex(outer, 2);
                    outer.piercingBall = true;
                    BrickGameCanvas.ballSize = BrickGameCanvas.getBallImages(outer)[BrickGameCanvas.getBallImageIndex(outer)].getHeight();
                    outer.score += 1923*outer.scoreFactor;
                    break;
                case 3: //Sticky paddle //display paddle guide
                    outer.showPaddleGuide = true;
                    // A piercing ball keeps its image; otherwise image 0 is restored.
                    if (outer.piercingBall == false)
                        BrickGameCanvas.setBallImageIndex(outer, 0);
                    BrickGameCanvas.ballSize = BrickGameCanvas.getBallImages(outer)[BrickGameCanvas.getBallImageIndex(outer)].getHeight();
                    outer.score += 1678*outer.scoreFactor;
                    break;
                case 4: //Laser gun
                    // Paddle speed rises by one per pickup, up to 15.
                    if (BrickGameCanvas.getPaddleSpeed(outer) < 15)
                        BrickGameCanvas.incrementPaddleSpeed(outer);
                    outer.gunsEnabled = true;
                    outer.score += 1500*outer.scoreFactor;
                    break;
                case 5: //2X Bonus
                    outer.detonateBombs = true;
                    outer.score += 1500*outer.scoreFactor;
                    break;
                case 6: //1Up ball
                    outer.lives += 1;
                    outer.score += 1500*outer.scoreFactor;
                    break;
                case 7: //-1Up ball
                    outer.lives -= 1;
                    outer.score -= 1500*outer.scoreFactor;
                    if(outer.score < 0) outer.score=0;
                    break;
                // Only the first ball changes speed; a component whose magnitude is already 10 or
                // more is left alone.
                case 8: //Faster ball
                    // For example, dx 3 becomes 4, dx -3 becomes -4, and a dx of 0 becomes -1.
                    if (outer.balls[0].dx < 10 && outer.balls[0].dx > -10)
                        if (outer.balls[0].dx > 0)
                            outer.balls[0].dx += 1;
                        else
                                outer.balls[0].dx -= 1;
                    if (outer.balls[0].dy < 10 && outer.balls[0].dy > -10)
                        if (outer.balls[0].dy > 0)
                            outer.balls[0].dy += 1;
                        else
                            outer.balls[0].dy -= 1;
                    outer.score += 2000*outer.scoreFactor;
                    break;
                case 9: //Slower ball
                    // Only components whose magnitude is above 4 slow down.
                    if (outer.balls[0].dx > 4 || outer.balls[0].dx < -4)
                        if (outer.balls[0].dx > 0)
                            outer.balls[0].dx -= 1;
                        else
                            outer.balls[0].dx += 1;
                    // For example, dy 5 becomes 4, dy 4 stays 4, and dy -6 becomes -5.
                    if (outer.balls[0].dy > 4 || outer.balls[0].dy < -4)
                        if (outer.balls[0].dy > 0)
                            outer.balls[0].dy -= 1;
                        else
                            outer.balls[0].dy += 1;
                    outer.score -= 2000*outer.scoreFactor;
                    if(outer.score < 0) outer.score=0;
                    break;
            }
        }
        else if (y + image.getHeight()/2 > BrickGameCanvas.getPaddleY(outer)) {
            falling = false;
        }
    }
}
