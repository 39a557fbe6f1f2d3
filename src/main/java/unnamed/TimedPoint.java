/*
 * Mutable point with a millisecond timestamp; the constructor ignores its owner argument, and
 * toString joins x, y and time with commas.
 */
package unnamed;

public final class TimedPoint {

    public int x;
    public int y;
    public long timeMillis;

    public TimedPoint(MapController owner, int x, int y, long timeMillis) {
        this.x = x;
        this.y = y;
        this.timeMillis = timeMillis;
    }

    public final String toString() {
        return new StringBuffer().append(x).append(", ").append(y).append(", ").append(timeMillis).toString();
    }
}
