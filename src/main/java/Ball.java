/*
 * Moves one ball per frame, bounces it off the side walls, the top wall and the paddle, and
 * handles losing the last ball. Position and speed live here, but all other game state belongs to
 * the BrickGameCanvas passed in and is read and written through its static accessors. The paddle
 * position, the paddle sizes and the shared static ballSize must therefore be current before
 * update runs. Until launch is called, update only sets the drawing colour, and bounceX and
 * bounceY just flip one velocity component.
 */
import javax.microedition.lcdui.Graphics;

public final class Ball {
    /**
     * Velocity is subtracted from position each frame, so a positive dx moves the ball left and a
     * positive dy moves it up.
     */
    public int x, y, dx, dy;
    public boolean launched;
    /**
     * The owning canvas; all paddle, life, score and sound state is reached through it.
     */
    private final BrickGameCanvas outer;

    public Ball(BrickGameCanvas outer, int x1, int y1, int dx1, int dy1) {
        this.outer = outer;
        this.launched = false;
        x = x1;
        y = y1;
        dx = dx1;
        dy = dy1;
    }

    public final void launch() {
        launched = true;
    }

    /**
     * Called each frame with the canvas Graphics; besides moving the ball, it may redraw the
     * background and recreate the balls when the last ball is lost.
     */
    public final void update(Graphics g) {
        g.setColor(0x80ffff);
        if (launched) {
            // The ball is lost when its bottom is past paddleY and the spare count is exactly 1;
            // the count then drops to 0 and the block below resets the paddle, the speeds, the
            // balls and the power-ups. With any other spare count the ball keeps moving below the
            // paddle.
            if (y + BrickGameCanvas.ballSize > BrickGameCanvas.getPaddleY(outer) && BrickGameCanvas.getSpareBalls(outer) == 1) {
                BrickGameCanvas.decrementSpareBalls(outer);
                if (BrickGameCanvas.getSpareBalls(outer) <= 0) {
                    outer.lives--;
                    BrickGameCanvas.setBallImageIndex(outer, 1);
                    outer.gunsEnabled = false;
                    BrickGameCanvas.setPaddleX(outer, BrickGameCanvas.getCenterX(outer));
                    BrickGameCanvas.setPaddleImageIndex(outer, 1);
                    BrickGameCanvas.setPaddleWidth(outer, BrickGameCanvas.getPaddleImages(outer)[BrickGameCanvas.getPaddleImageIndex(outer)].getWidth());
                    BrickGameCanvas.setPaddleHeight(outer, BrickGameCanvas.getPaddleImages(outer)[BrickGameCanvas.getPaddleImageIndex(outer)].getHeight());
                    dx = BrickGameCanvas.getBallSpeedX(outer);
                    dy = BrickGameCanvas.getBallSpeedY(outer);
                    BrickGameCanvas.redrawBackground(outer, g);
                    // New balls start centred over the recentred paddle; for example, paddleX 120
                    // and ballSize 8 place them at x 116.
                    BrickGameCanvas.createBallsAt(outer, BrickGameCanvas.getPaddleX(outer) - BrickGameCanvas.ballSize / 2);
                    BrickGameCanvas.setSpareBalls(outer, BrickGameCanvas.getBallCount(outer));
                    // With the cheat on, the guide, the piercing ball and the paddle-moved flag
                    // survive a lost life.
                    if(!outer.cheatEnabled){
                        outer.showPaddleGuide = false;
                        outer.piercingBall = false;
                        outer.paddleMoved = false;
                    }
                }
            } else {
                x -= dx;
                y -= dy;
                // The side walls sit 10 px in from each edge, and crossing one reverses dx.
                if ((x <= 10) || (x + BrickGameCanvas.ballSize >= outer.screenWidth - 10)) {
                    dx = -dx;
                    BrickGameCanvas.getSound(outer).playTrack(3); //bounce sound
                }
                if (y <= 10) {
                    dy = -dy;
                    BrickGameCanvas.getSound(outer).playTrack(3); //bounce sound
                }
                // paddleX is the paddle's centre and its top is paddleY - paddleHeight. The ball's
                // bottom must reach one pixel above that top and its span must overlap the
                // paddle's width; for example, paddleX 100 and width 40 accept ball x from 80 -
                // ballSize up to 120.
                if ((y + BrickGameCanvas.ballSize >= BrickGameCanvas.getPaddleY(outer) - BrickGameCanvas.getPaddleHeight(outer) - 1) && (x <= BrickGameCanvas.getPaddleX(outer) + BrickGameCanvas.getPaddleWidth(outer) / 2) && (x + BrickGameCanvas.ballSize >= BrickGameCanvas.getPaddleX(outer) - BrickGameCanvas.getPaddleWidth(outer) / 2)) {
                    if(outer.showPaddleGuide){ //paddle guide for powerup
                        outer.paddleMoved = true;
                        // Offset of the ball's centre from the paddle's centre; for example,
                        // paddleX 60 and a ball centre of 50 give 10.
                        outer.paddleOffset = BrickGameCanvas.getPaddleX(outer) - (x + BrickGameCanvas.ballSize/2);
                    }
                    BrickGameCanvas.getSound(outer).playTrack(3); //bounce sound
                    
                    // Left quarter (ball centre at or left of paddleX - width/4): this step and
                    // the next leave dx positive, sending the ball left. For example, dx -3
                    // becomes -2 then 2, dx 3 becomes 2, and dx 0 becomes -1 and is then flipped
                    // to 1. A dx of magnitude 10 or more is left unchanged in this zone.
                    if ((x + BrickGameCanvas.ballSize / 2 <= BrickGameCanvas.getPaddleX(outer) - BrickGameCanvas.getPaddleWidth(outer) / 4) && (dx < 10) && (dx > -10))
                    {
                        if(dx < 0)
                        {
                            dx++;
                            dx = -dx;
                        }
                        else{
                            dx--;
                        }
                    }
                    if (x + BrickGameCanvas.ballSize / 2 <= BrickGameCanvas.getPaddleX(outer) - BrickGameCanvas.getPaddleWidth(outer) / 4 && dx < 10 && dx > -10 && dx < 0)
                    {
                        dx = -dx;
                    }
                    // Inner left quarter: the magnitude grows by one, for example -3 to -4 or 3 to
                    // 4. A centre exactly on paddleX - width/4 matches both this test and the
                    // outer one.
                    if (x + BrickGameCanvas.ballSize / 2 >= BrickGameCanvas.getPaddleX(outer) - BrickGameCanvas.getPaddleWidth(outer) / 4 && x + BrickGameCanvas.ballSize / 2 <= BrickGameCanvas.getPaddleX(outer) && dx < 10 && dx > -10)
                    {
                        if(dx < 0)
                            dx--;
                        else
                            dx++;
                    }
                    // Inner right quarter: the magnitude shrinks by one, for example 4 to 3 or -4
                    // to -3, and 0 becomes -1. A centre exactly on paddleX also matched the
                    // previous test, so the two changes cancel for any nonzero dx.
                    if (x + BrickGameCanvas.ballSize / 2 >= BrickGameCanvas.getPaddleX(outer) && x + BrickGameCanvas.ballSize / 2<=BrickGameCanvas.getPaddleX(outer)+BrickGameCanvas.getPaddleWidth(outer) / 4 && dx < 10 && dx > -10)
                    {
                        if(dx < 0)
                            dx++;
                        else
                            dx--;
                    }
                    // Right quarter: the result ends up negative, sending the ball right. For
                    // example, dx 3 becomes 4 then -4, dx -3 becomes -4, and dx 0 becomes -1.
                    if (x + BrickGameCanvas.ballSize / 2 >= BrickGameCanvas.getPaddleX(outer) + BrickGameCanvas.getPaddleWidth(outer) / 4 && dx < 10 && dx > -10)
                    {
                        if(dx > 0)
                        {
                            dx++;
                            dx = -dx;
                        }
                        else{
                            dx--;
                        }
                    }
                    // This check has no speed limit, so even a dx of 10 or more turns negative in
                    // the right quarter.
                    if (x + BrickGameCanvas.ballSize / 2 >= BrickGameCanvas.getPaddleX(outer) + BrickGameCanvas.getPaddleWidth(outer) / 4 && dx > 0)
                    {
                        dx=-dx;
                    }
                    // Avoids a straight vertical path: nextInt(100) > 50 holds for 49 of the 100
                    // values, so dx -1 (rightwards) comes up slightly more often than 1.
                    if(dx==0)
                        if(BrickGameCanvas.getRandom(outer).nextInt(100)>50)
                            dx++;
                        else
                            dx--;
                    dy = -dy;
                    // The second test covers the first whenever ballSize is non-negative. A ball
                    // whose top is not below the paddle top is placed with its bottom one pixel
                    // above the paddle; for example, paddleY 300, height 10 and ballSize 8 give y
                    // 281.
                    if ((y + BrickGameCanvas.ballSize <= BrickGameCanvas.getPaddleY(outer) - BrickGameCanvas.getPaddleHeight(outer)) || (y <= BrickGameCanvas.getPaddleY(outer) - BrickGameCanvas.getPaddleHeight(outer))) {
                        y = BrickGameCanvas.getPaddleY(outer) - BrickGameCanvas.getPaddleHeight(outer) - BrickGameCanvas.ballSize-1;
                    }
                }
                // These clamps keep the ball inside the 10 px margins after any bounce.
                if (x < 10) {
                    x = 10;
                }
                if (x + BrickGameCanvas.ballSize > outer.screenWidth - 10) {
                    x = outer.getWidth() - 10 - BrickGameCanvas.ballSize;
                }
                if (y < 10) {
                    y = 10;
                }
            }
        }
    }

    public final void bounceX() {
        dx = -dx;
    }

    public final void bounceY()
    {
        dy = -dy;
    }
}
