/*
 * Draws antialiased shapes on a MIDP Graphics: the solid shape is painted with the normal
 * primitives, then small ARGB buffers whose alpha values soften the edges are blitted over it.
 * Triangles are filled, and each edge then goes through drawAntialiasedLine, which builds a buffer
 * the size of that edge's bounding box and drops it after drawRGB. Rounded rectangles draw one arc
 * per corner through drawCornerArc, which reads the shared alphaTable and writes cornerBuffer
 * through setPixel, and then fill the straight strips and the centre with rectangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AntialiasDrawer {
	
	private static AntialiasDrawer instance = null;
	
	// edge alpha values indexed by squared distance
	private short[] alphaTable = new short[10000];
	/**
	 * Scratch buffer for one corner, (diameter + 1) squared entries, allocated per drawCornerArc
	 * call and released after the blit.
	 */
	private int[] cornerBuffer;
	
	/**
	 * Each entry comes from the fractional part of sqrt(i) scaled to 255: a whole-number root
	 * gives 0, otherwise the entry is 255 minus that part. For i = 2, 1.414 * 255 is 360, modulo
	 * 255 is 105, so the entry is 150.
	 */
	private AntialiasDrawer() {
		int i;
		for (i = 0; i < alphaTable.length; ++i) {
			final short fl = (short) (((int) (Math.sqrt(i) * 255.0)) % 255);
			alphaTable[i] = fl == 0 ? 0 : (short) (255 - fl);
		}
		alphaTable[0] = 0;
	}
	
	/**
	 * The drawer is created on the first call and returned on every later one, so the 10000-entry
	 * table is built only once.
	 */
	public static AntialiasDrawer getInstance() {
		if (instance == null) {
			instance = new AntialiasDrawer();
		}
		return instance;
	}
	
	// antialiased line drawing
	
	private int[] pixelBuffer;
	private int bufferWidth;
	private int bufferHeight;
	/**
	 * Start index of each buffer row; set only inside drawAntialiasedLine, so pixelIndex works
	 * only there.
	 */
	private int[] rowOffsets;
	
	private int pixelIndex(int x, int y) {
		return rowOffsets[y] + x;
	}
	
	/**
	 * One minus the fractional part, the coverage share of the pixel at the truncated coordinate:
	 * 2.25 gives 0.75.
	 */
	private double invertFraction(double d) {
		return 1 - (d - (int)d);
	}
	
	// draws the line into a temporary ARGB buffer and blits it
	private void drawAntialiasedLine(Graphics g, int x1, int y1, int x2, int y2) {
		// Endpoints move into coordinates relative to the bounding box's top-left, so each starts
		// at 0.
		final int longX1 = Math.abs(x1 - Math.min(x1, x2));
		final int longY1 = Math.abs(y1 - Math.min(y1, y2));
		final int longX2 = Math.abs(x2 - Math.min(x1, x2));
		final int longY2 = Math.abs(y2 - Math.min(y1, y2));
		
		// The extra column and row hold the second pixel written at coordinate + 1 beside each
		// sample.
		bufferWidth = Math.abs(x1 - x2) + 2;
		bufferHeight = Math.abs(y1 - y2) + 2;
		
		pixelBuffer = new int[bufferWidth * bufferHeight];
		
		for (int i = 0; i < pixelBuffer.length; ++i) {
			pixelBuffer[i] = 0;
		}
		
		rowOffsets = new int[bufferHeight];
		for (int i = 0; i < rowOffsets.length; ++i) {
			rowOffsets[i] = i * bufferWidth;
		}
		
		final int r = g.getRedComponent(), gr = g.getGreenComponent(), b = g.getBlueComponent();
		
		// Steps along the longer axis, so each step is one whole pixel; equal width and height go
		// to the second branch.
		if (Math.abs(longX2 - longX1) > Math.abs(longY2 - longY1)) {
			int xs, ys, xe, ye;
			double dx, dy;
			if (longX1 > longX2) {
				xs = longX2;
				xe = longX1;
				dx = longX1 - longX2;
				ys = longY2;
				ye = longY1;
				dy = longY1 - longY2;
			}
			else {
				xs = longX1;
				xe = longX2;
				dx = longX2 - longX1;
				ys = longY1;
				ye = longY2;
				dy = longY2 - longY1;
			}
			
			double gradient = dy / dx;
			
			double xEnd = 0;
			double yEnd = 0;
			
			// handle first endpoint
			pixelBuffer[pixelIndex(xs, ys)] = (127 << 24) | (r << 16) | (gr << 8) | b;
			// The neighbour is written fully transparent, so only the endpoint, at alpha 127,
			// shows.
			pixelBuffer[pixelIndex(xs, ys + 1)] = (0 << 24) | (r << 16) | (gr << 8) | b;
			
			double intery = ys + gradient;
			
			// handle second endpoint
			pixelBuffer[pixelIndex(xe, ye)] = (127 << 24) | (r << 16) | (gr << 8) | b;
			pixelBuffer[pixelIndex(xe, ye + 1)] = (0 << 24) | (r << 16) | (gr << 8) | b;
			
			// main loop
			for (int x = xs + 1; x < xe; ++x) {
				double fraction = invertFraction(intery);
				final double part = intery - (int)intery;

				// The byte cast keeps the low eight bits, which the shift puts in the alpha byte.
				// For intery = 2.25, row 2 gets alpha 191 and row 3 gets 63.
				final byte fracInv = (byte) (255 * fraction);
				final byte frac = (byte) (255 * part);

				pixelBuffer[pixelIndex(x, (int)intery)] = (fracInv << 24) | (r << 16) | (gr << 8) | b;
				pixelBuffer[pixelIndex(x, (int)intery + 1)] = (frac << 24) | (r << 16) | (gr << 8) | b;

				intery += gradient;
			}
		}
		else {
			int xs, ys, xe, ye;
			double dx, dy;
			// Mirror of the branch above with axes swapped: rows are stepped and intery tracks x,
			// so dx may be negative.
			if (longY1 > longY2) {
				xs = longX2;
				xe = longX1;
				dx = longX1 - longX2;
				ys = longY2;
				ye = longY1;
				dy = longY1 - longY2;
			} else {
				xs = longX1;
				xe = longX2;
				dx = longX2 - longX1;
				ys = longY1;
				ye = longY2;
				dy = longY2 - longY1;
			}

			// For a single-point line this is 0 / 0, but the loop does not run because ys + 1 is
			// not below ye.
			double gradient = dx / dy;

			double xEnd = 0;
			double yEnd = 0;

			// handle first endpoint
			pixelBuffer[pixelIndex(xs, ys)] = (127 << 24) | (r << 16) | (gr << 8) | b;
			pixelBuffer[pixelIndex(xs + 1, ys)] = (0 << 24) | (r << 16) | (gr << 8) | b;

			double intery = xs + gradient;

			// handle second endpoint
			pixelBuffer[pixelIndex(xe, ye)] = (127 << 24) | (r << 16) | (gr << 8) | b;
			pixelBuffer[pixelIndex(xe + 1, ye)] = (0 << 24) | (r << 16) | (gr << 8) | b;

			// main loop
			for (int x = ys + 1; x < ye; ++x) {
				double fraction = invertFraction(intery);
				final double part = intery - (int)intery;

				final byte fracInv = (byte) (255 * fraction);
				final byte frac = (byte) (255 * part);

				pixelBuffer[pixelIndex((int)intery, x)] = (fracInv << 24) | (r << 16) | (gr << 8) | b;
				pixelBuffer[pixelIndex((int)intery + 1, x)] = (frac << 24) | (r << 16) | (gr << 8) | b;

				intery += gradient;
			}
		}
		
		// With processAlpha true, zero-alpha pixels leave the filled shape unchanged and partial
		// ones blend over it.
		g.drawRGB(pixelBuffer, 0, bufferWidth, Math.min(x1, x2), Math.min(y1, y2), bufferWidth, bufferHeight, true);
		
		pixelBuffer = null;
		rowOffsets = null;
	}
	
	public final void fillAntialiasedTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
		drawAntialiasedLine(g, x1, y1, x2, y2);
		drawAntialiasedLine(g, x2, y2, x3, y3);
		drawAntialiasedLine(g, x1, y1, x3, y3);
	}
	
	//rounded corner rect
	private static final int CORNER_TR = 1;
	private static final int CORNER_TL = 2;
	private static final int CORNER_BL = 3;
	private static final int CORNER_BR = 4;
	
	/**
	 * MIDP angles run counterclockwise from 3 o'clock and negative spans go clockwise, so each arc
	 * fills the quadrant of its own corner, where fillRoundedRect places it.
	 */
	private void drawCornerArc(Graphics g, int diameter, int x, int y, int corner) {
		switch (corner) {
			case CORNER_TR:
				g.fillArc(x, y, diameter, diameter, 0, 90); break;
			case CORNER_TL:
				g.fillArc(x, y, diameter, diameter, 180, -90); break;
			case CORNER_BL:
				g.fillArc(x, y, diameter, diameter, 270, -90); break;
			case CORNER_BR:
				g.fillArc(x, y, diameter, diameter, 0, -90); break;
		}
		
		// Size is one more than the diameter so the outermost index, threshold + radius, fits.
		final int size = diameter + 1;
		final int radius = diameter / 2;
		
		cornerBuffer = new int[size * size];

		int threshold = radius;
		short lastVal = 0;
		
		int dx = 0;
		
		int color = g.getColor();
		
		// When the alpha at radius² - dx² drops below the last step's, threshold shrinks by one,
		// pulling the edge pixels inward. radius must stay at most 99 to keep radius² inside the
		// table.
		while (dx < threshold) {
			final short val;
			if ((val = alphaTable[(radius * radius) - (dx * dx)]) < lastVal) {
				--threshold;
			}

			final int startcol = radius - threshold + 1;
			final int endcol = threshold - 1 + radius;
			final int startrow = dx + radius;
			final int endrow = threshold + radius;
			final int swapstartrow = radius - dx;
			final int swapendrow = radius - threshold;

			// Each case writes a val pixel and a 255 - val pixel one step further out, plus a
			// transposed pair.
			switch (corner) {
				case CORNER_TR:
					setPixel(endcol, swapstartrow, val, size, color);
					setPixel(endrow, swapstartrow, (255 - val), size, color);
					setPixel(startrow, startcol, val, size, color);
					setPixel(startrow, swapendrow, (255 - val), size, color);
					break;
				case CORNER_TL:
					setPixel(startcol, swapstartrow, val, size, color);
					setPixel(swapendrow, swapstartrow, (255 - val), size, color);
					setPixel(swapstartrow, startcol, val, size, color);
					setPixel(swapstartrow, swapendrow, (255 - val), size, color);
					break;
				case CORNER_BL:
					setPixel(startcol, startrow, val, size, color);
					setPixel(swapendrow, startrow, (255 - val), size, color);
					setPixel(swapstartrow, endcol, val, size, color);
					setPixel(swapstartrow, endrow, (255 - val), size, color);
					break;
				case CORNER_BR:
					setPixel(endcol, startrow, val, size, color);
					setPixel(endrow, startrow, (255 - val), size, color);
					setPixel(startrow, endcol, val, size, color);
					setPixel(startrow, endrow, (255 - val), size, color);
					break;
			}

			++dx;
			lastVal = val;
		}
		
		g.drawRGB(cornerBuffer, 0, size, x, y, size, size, true);
		cornerBuffer = null;
	}
	
	public final void fillRoundedRect(Graphics g, int x, int y, int w, int h, int r) {
		// Rounds r up to an even diameter so diameter / 2 is exact: r = 5 gives 6, r = 4 stays 4.
		final int diameter = ((r + 1) / 2) << 1;
		
		drawCornerArc(g, diameter, x, y, CORNER_TL);
		drawCornerArc(g, diameter, x, y + h - diameter, CORNER_BL);
		drawCornerArc(g, diameter, x + w - diameter, y + h - diameter, CORNER_BR);
		drawCornerArc(g, diameter, x + w - diameter, y, CORNER_TR);
		
		// Right and bottom strips are one pixel longer than the left and top ones; the last
		// rectangle fills the centre.
		g.fillRect(x + w - (diameter / 2), y + (diameter / 2), diameter / 2 + 1, h - diameter + 1);
		g.fillRect(x + (diameter / 2), y + h - (diameter / 2), w - diameter + 1, diameter / 2 + 1);
		g.fillRect(x, y + (diameter / 2), diameter / 2, h - diameter);
		g.fillRect(x + (diameter / 2), y, w - diameter, diameter / 2);
		g.fillRect(x + (diameter / 2), y + (diameter / 2), w - diameter, h - diameter);
	}
	
	/**
	 * The colour from getColor has no alpha bits, so alpha goes into the top byte; w is the row
	 * width.
	 */
	private void setPixel(int x, int y, int alpha, int w, int rgb) {
		cornerBuffer[(y * w) + x] = (alpha << 24) | rgb;
	}
	
}
