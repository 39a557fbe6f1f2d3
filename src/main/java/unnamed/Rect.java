/*
 * Mutable rectangle bounds with a visibility flag; the constructor ignores its argument.
 */
package unnamed;

public final class Rect {

    public int left;
    public int top;
    public int right;
    public int bottom;
    public boolean visible;

    public Rect(MapController owner) {}
}
