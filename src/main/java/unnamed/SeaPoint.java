/*
 * A sea name label. It reports zero icon offset, is not major, answers isCountry with true, and
 * caches one font and icon shared by every instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Sea name labels.
 */
public final class SeaPoint extends Place {

    public final int getIconOffset() {
        return 0;
    }

    public final boolean isMajor() {
        return false;
    }

    public final boolean isCountry() {
        return true;
    }
    private static TextDrawer font;

    /**
     * The font is cached for all sea labels on first use; largeScreen is read only at that moment.
     */
    public final TextDrawer getFont() {
        if (font == null) {
            if (largeScreen) {
                font = new BitmapFont("/serif_24_outline_bold_italic.fnt", 5940205);
            } else {
                font = new BitmapFont("/serif_18_outline_bold_italic.fnt", 5940205);
            }
        }
        return font;
    }
    private static Image icon;

    public static Image loadIcon() {
        if (icon == null) {
            try {
                // If loading fails, icon stays null, so getIcon returns null and the next call
                // tries to load it again.
                icon = Image.createImage("/poi_seas.png");
            } catch (IOException e) {
            }
        }
        return icon;
    }

    public final Image getIcon() {
        return loadIcon();
    }
}
