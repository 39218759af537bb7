public final class FallingItem {
    public int x, y; // x, y = where is this item now
    public int kind;

    public boolean active = false;

    public FallingItem(int x0, int y0, int kind0) {
        x = x0;
        y = y0;
        kind = kind0;
    }

// while active is set, moves y by 4 (kind 1) or 8 towards 9, stopping at 9
    public final void move() {
        if (active == true)
        {
            if (kind == 1) {
                // E.g. y 11 with kind 1 becomes 9 rather than 7.
                if (y - 4 > 9) {
                    y = y - 4;
                } else {
                    y = 9;
                }
            } else {

                if (y - 8 > 9) {
                    y = y - 8;
                } else {
                    y = 9;
                }
            }
        }
    }

}
