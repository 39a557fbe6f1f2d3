/*
 * Holds one place label to position: its anchor, its distance from the anchor, its text, font and
 * box.
 */
package unnamed;

public final class LabelCandidate {

	public int anchorX;
	public int anchorY;
	public int distance;
	public String label;
	public TextDrawer font;
	public Place place;
	public LabelBox box;
	public boolean fixed;

	public LabelCandidate(LabelPlacer placer) {
	}
}
