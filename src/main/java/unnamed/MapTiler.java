/*
 * Tracks a cursor on the map canvas, starting at its centre, and keeps it inside 0..maxX and
 * 0..maxY. It draws a crosshair of repeated tile images through the cursor and forwards selection
 * at that point to the location panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapTiler {
	int borderTop;
	int borderLeft;
	int maxY;
	int maxX;
	Image tile;
	private GameContext map;
	int offsetX;
	int offsetY;
	int step;

	public MapTiler(GameContext map) {
		this.map = map;
		offsetY = map.getHeight() / 2;
		offsetX = map.getWidth() / 2;
	}

	public final void selectAtCursor() {
		// Selection happens only while the map reports state 7.
		if (map.getState() == 7) {
			map.getLocationPanel().selectAt(offsetX, offsetY);
		}
	}

	void clampOffset() {
		if (offsetX < 0)
			offsetX = 0;
		else if (offsetX > maxX)
			offsetX = maxX;
		if (offsetY < 0)
			offsetY = 0;
		else if (offsetY > maxY)
			offsetY = maxY;
	}

	/**
	 * Copies start one tile width or height from the cursor and repeat every step pixels until
	 * they pass 0 or maxX/maxY, so step must be positive.
	 */
	public final void drawCursor(Graphics graphics) {
		for (int i = offsetX - tile.getWidth(); i > 0; i = i - step) {
			graphics.drawImage(tile, i, offsetY,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		for (int i = offsetX + tile.getWidth(); i < maxX; i = i + step) {
			graphics.drawImage(tile, i, offsetY,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		for (int i = offsetY - tile.getHeight(); i > 0; i = i - step) {
			graphics.drawImage(tile, offsetX, i,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		for (int i = offsetY + tile.getHeight(); i < maxY; i = i + step) {
			graphics.drawImage(tile, offsetX, i,
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}
}
