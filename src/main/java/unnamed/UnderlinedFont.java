/*
 * Draws text with a two-line underline: a light grey line at lineHeight minus underlineOffset,
 * with a line in underlineColor one pixel below it. Both lines span penX, which
 * BitmapFont.drawString sets to the drawn width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnderlinedFont
        extends BitmapFont {

    /**
     * The constructor always overwrites these defaults.
     */
    private int underlineColor = 0x555555;
    private int underlineOffset = 1;
    private boolean underlineAfterText = true;

    public UnderlinedFont(String resource, int color, int underlineColor, int underlineOffset,
            boolean underlineAfterText) {
        super(resource, color);
        this.underlineColor = underlineColor;
        this.underlineOffset = underlineOffset;
        this.underlineAfterText = underlineAfterText;
    }

    private void drawUnderline(Graphics g, int x, int y) {
        g.setColor(0xcccccc);
        g.drawLine(x, y + lineHeight - underlineOffset, x + penX, y + lineHeight - underlineOffset);
        g.setColor(underlineColor);
        g.drawLine(x, y + lineHeight - underlineOffset + 1, x + penX, y + lineHeight - underlineOffset + 1);
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (!underlineAfterText) {
            // penX still holds the previous string's width here, so it is set from stringWidth
            // before drawing the underline under the text.
            penX = stringWidth(s);
            drawUnderline(g, x, y);
        }
        super.drawString(g, s, x, y, anchor);

        if (underlineAfterText) {
            drawUnderline(g, x, y);
        }
    }
}
