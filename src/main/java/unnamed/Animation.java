package unnamed;

public abstract class Animation {
    // moves the widget one step; false once there is nothing left to move
    public abstract boolean animate(Widget item);

    // Midpoint of the range, moved up to two steps towards the upper bound
    public static int midpoint(int lowerBound,
                               int upperBound) {
        // 0 and 10 give 5, then 6, then 7. 4 and 5 give 4, then 5, and stay at 5.
        int midpoint = lowerBound + ((upperBound - lowerBound) / 2);

        if (upperBound < midpoint) {
            midpoint--;
        } else if (upperBound > midpoint) {
            midpoint++;
        }

        if (upperBound < midpoint) {
            midpoint--;
        } else if (upperBound > midpoint) {
            midpoint++;
        }

        return midpoint;
    }
}
