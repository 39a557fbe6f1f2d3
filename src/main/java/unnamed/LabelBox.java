package unnamed;

public final class LabelBox {

	/**
	 * Horizontal coordinate of the top-left corner of the label.
	 */
	public int x;
	/**
	 * Vertical coordinate of the top-left corner of the label.
	 */
	public int y;
	public int width;
	public int height;
	/**
	 * Degrees from the anchor, kept in 0..359; 0 is straight below.
	 */
	public int angle;

	public LabelBox(LabelPlacer placer) {
	}
}
