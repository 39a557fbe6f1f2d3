package unnamed;

import javax.microedition.lcdui.Graphics;

/** Abstract text renderer: measures and draws strings. */
public abstract class TextDrawer {

	/**
	 * Height is per line and takes no text, unlike stringWidth.
	 */
	public abstract int getHeight();

	public abstract int stringWidth(String text);

	public abstract void drawString(Graphics g, String text, int x, int y, int anchor);
}
