package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont extends TextDrawer {

	protected int lineHeight;
	// pen position reached by the last drawString call
	int penX;

	// font page image
	private Image fontImage;
	// glyph indices of chars below 384 (U+0180)
	private short[] lowCharIndex;
	// glyph indices of chars >= 384
	private Hashtable charIndexMap = new Hashtable();
	private short[] offsetX;
	private short[] offsetY;
	private short[] glyphWidth;
	private short[] glyphHeight;
	private short[] glyphX;
	private short[] glyphY;
	private short[] advance;

	private int lookupIndex(int c) {
		if (c < 384) {
			return lowCharIndex[c]; // from low char map
		}
		while (c >= 384) {
			Object ret = charIndexMap.get(new Integer(c));
			if (ret != null) {
				return ((Integer) ret).intValue();
			}
			// unknown chars fall back to space
			c = ' ';
		}
		return lowCharIndex[c];
	}

    public final int stringWidth(String s) {
        int width = 0;
        for (int k = 0; k < s.length(); k++) {
            char ch = s.charAt(k);
            if (ch > 0) width += advance[lookupIndex((int) ch)];
        }
        return width;
    }

    public void drawString(Graphics g, String string, int xpos, int ypos, int align) {
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();
		
		penX = 0;

		int size = string.length();
		for (int count = 0; count < size; count++) {
			char ch;
			if ((ch = string.charAt(count)) > '\u0000') {
				int index = lookupIndex((int) ch);
				if (ch != ' ') {
					g.clipRect(xpos + penX + glyphX[index], ypos + glyphY[index],
						glyphWidth[index], glyphHeight[index]);
					g.drawImage(fontImage, xpos + penX + glyphX[index] - offsetX[index], ypos + glyphY[index] - offsetY[index], 0);
					g.setClip(cX, cY, cW, cH);
				}
				penX += advance[index];
			}
		}
	}

	public final int getHeight() {
		return lineHeight;
	}

	private static int readInt(InputStream is) throws IOException {
		byte b0 = (byte) is.read();
		byte b1 = (byte) is.read();
		byte b2 = (byte) is.read();
		byte b3 = (byte) is.read();
		return ((b3 & 0xff) << 24)
			| ((b2 & 0xff) << 16)
			| ((b1 & 0xff) << 8) | (b0 & 0xff);
	}

	private static short readShort(InputStream is) throws IOException {
		byte b0 = (byte) is.read();
		byte b1 = (byte) is.read();
		return (short) (((b1 & 0xFF) << 8) | (b0 & 0xFF));
	}

	private static String readString(InputStream is) throws IOException {
		StringBuffer buffer = new StringBuffer();
		int b;
		while ((b = is.read()) != 0) {
			buffer.append((char) b);
		}
		return buffer.toString();
	}

	public BitmapFont(String resource, int color) {
		InputStream is = getClass().getResourceAsStream(resource);
		try {

			is.read();
			is.read();
			is.read();
			is.read();

			int id = is.read();
			int blocksize = readInt(is);
			if (id == 1) {
				// skip info
				for (int i = 0; i < blocksize; i++) {
					is.read();
				}
			}
			id = is.read();
			blocksize = readInt(is);
			if (id == 2) {
				// common block
				lineHeight = readShort(is);
				readShort(is);

				for (int i = 0; i < blocksize - 4; i++) {
					is.read();
				}
			}

			id = is.read();
			blocksize = readInt(is);

			if (id == 3) {
				// pages block
				String s = readString(is);
				fontImage = Image.createImage("/" + s);
				if (color != 0xffffff && color != -1) {
					// font colorizing
					// HSV of the target color
					int targetColorHueSat = rgbToHsv((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff) & 0xffffff;
					int w = fontImage.getWidth();
					int h = fontImage.getHeight();
					int data[] = new int[w * h];
					fontImage.getRGB(data, 0, w, 0, 0, w, h);
					int count = data.length;
					for (int i = 0; i < count; i++) {
						// skip black pixels
						if ((data[i] & 0xffffff) != 0) {
							// hue and saturation of the target, pixel value scaled by the target value
							int hsv = (rgbToHsv((data[i] >> 16) & 0xff, (data[i] >> 8) & 0xff, data[i] & 0xff) & 0xff)
									* (targetColorHueSat & 0xff) / 255 | targetColorHueSat & ~0xff;
							int hue = (hsv >> 16) & 0xff;
							int val = hsv & 0xff;
							int sat = (hsv >> 8) & 0xff;
							int r = 0, g = 0, b1 = 0;
							// back to RGB in 10-bit fixed point
							hue = (hue << 10) / 255;
							sat = (sat << 10) / 255;
							val = (val << 10) / 255;
							if (sat == 0) // achromatic
							{
								r = g = b1 = val * 255 + 512 >> 10;
							} else {
								int sector = hue % 1024 * 6;
								int f = sector % 1024;
								int p = val * (1024 - sat);
								int q = val * (1048576 - sat * f >> 10);
								int t = val * (1048576 - sat * (1024 - f)) >> 10;
								switch (sector >> 10) {
									case 0:
										r = val * 255 + 512 >> 10;
										g = t * 255 + 512 >> 20;
										b1 = p * 255 + 512 >> 20;
										break;
									case 1:
										r = q * 255 + 512 >> 20;
										g = val * 255 + 512 >> 10;
										b1 = p * 255 + 512 >> 20;
										break;
									case 2:
										r = p * 255 + 512 >> 20;
										g = val * 255 + 512 >> 10;
										b1 = t * 255 + 512 >> 20;
										break;
									case 3:
										r = p * 255 + 512 >> 20;
										g = q * 255 + 512 >> 20;
										b1 = val * 255 + 512 >> 10;
										break;
									case 4:
										r = t * 255 + 512 >> 20;
										g = p * 255 + 512 >> 20;
										b1 = val * 255 + 512 >> 10;
										break;
									case 5:
										r = val * 255 + 512 >> 10;
										g = p * 255 + 512 >> 20;
										b1 = q * 255 + 512 >> 20;
										break;
									default:
										break;
								}
							}
							data[i] = data[i] & ~0xffffff
									| ((r & 0xff) << 16 | (g & 0xff) << 8 | b1 & 0xff) & 0xffffff;
						}
					}
					fontImage = null;
					fontImage = Image.createRGBImage(data, w, h, true);
				}
			}

			id = is.read();
			blocksize = readInt(is);
			// glyph records are 20 bytes each
			int charCount = blocksize / 20;

			lowCharIndex = new short[384];

			offsetX = new short[charCount];
			offsetY = new short[charCount];
			glyphWidth = new short[charCount];
			glyphHeight = new short[charCount];
			glyphX = new short[charCount];
			glyphY = new short[charCount];

			advance = new short[charCount];

			for (short i = 0; i < charCount; i++) {
				int ch = readInt(is);
				// low chars go to the array, the rest to the hashtable
				if (ch < 384) {
					lowCharIndex[ch] = i;
				} else {
					charIndexMap.put(new Integer(ch), new Integer(i));
				}
				offsetX[i] = readShort(is);
				offsetY[i] = readShort(is);
				glyphWidth[i] = readShort(is);
				glyphHeight[i] = readShort(is);
				glyphX[i] = readShort(is);
				glyphY[i] = readShort(is);
				advance[i] = readShort(is);
				is.read();
				is.read();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		advance[lowCharIndex['\u0020'/*' '*/]] = advance[lowCharIndex['\u002E'/*'.'*/]];
	}

	/* convert color to HSV space */
	private static int rgbToHsv(int r, int g, int b) {
		int hue = 0, sat = 0, val = 0;
		int min, max, delta;
		max = r > g ? r : g;
		if (b > max) max = b;
		min = r < g ? r : g;
		if (b < min) min = b;
		val = max;
		if (max != 0) {
			sat = 255 * (max - min) / max;
		} else {
			sat = 0;
		}
		if (sat == 0) {
			hue = 0;
		} else {
			int rf, gf, bf;
			delta = max - min;
			rf = 255 * (max - r) / delta;
			gf = 255 * (max - g) / delta;
			bf = 255 * (max - b) / delta;
			if (r == max) hue = bf - gf;
			else if (g == max) hue = 510 + rf - bf;
			else hue = 1020 + gf - rf;
			hue /= 6;
			if (hue < 0) hue += 255;
		}
		return (hue & 0xff) << 16 | (sat & 0xff) << 8 | (val & 0xff);
	}
}
