/*
 * Pairs a place with its own copy of the screen point where its marker and callout arrow sit.
 */
package unnamed;

public final class ScreenMarker {
    public Place feature;
    public int[] screenPos;

    public ScreenMarker(SelectionCallout callout) {
    }

    public void setScreenPos(int[] pos) {
        this.screenPos = new int[2];
        this.screenPos[0] = pos[0];
        this.screenPos[1] = pos[1];
    }
}
