package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * River name labels.
 */
public final class RiverPoint extends Place {

    public final boolean isMajor() {
        return false;
    }
    private static TextDrawer font;

    /**
     * The font is shared by all instances and fixed on first use, so a later change of largeScreen
     * does not change it.
     */
    public final TextDrawer getFont() {
        if (font == null) {
            if (largeScreen) {
                font = new BitmapFont("/serif_20_outline_italic.fnt", 5940205);
            } else {
                font = new BitmapFont("/serif_16_outline_italic.fnt", 5940205);
            }
        }
        return font;
    }
    private static Image icon;

    public static Image loadIcon() {
        // If loading fails, the icon stays null and is retried on the next call.
        if (icon == null) {
            try {
                icon = Image.createImage("/poi_rivers.png");
            } catch (IOException e) {
            }
        }
        return icon;
    }

    public final Image getIcon() {
        return loadIcon();
    }
}
