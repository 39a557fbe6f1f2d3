package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Peak place: always major, shows its elevation as the first info row, and draws a shared pick
 * image centred on its screen point.
 */
public final class PeakPin extends Place {
    private static TextDrawer labelFont;
    private static Image pickImage;
    private static Image poiPicksImage;
    public short elevation;

    public PeakPin() {
        // The pick image is static and loaded once, by the first instance. largeScreen picks the
        // high-res file. If loading fails it stays null and the next construction tries again.
        if (pickImage == null) {
            try {
                if (largeScreen) {
                    pickImage = Image.createImage("/pick_hires.png");
                } else {
                    pickImage = Image.createImage("/pick_lowres.png");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean isMajor() {
        return true;
    }

    public final TextDrawer getFont() {
        // Cached on first call, so a later largeScreen change does not switch the font size.
        // 16777215 is 0xFFFFFF (white).
        if (labelFont == null) {
            if (largeScreen) {
                labelFont = new BitmapFont("/sans_16_outline_bold.fnt", 16777215);
            } else {
                labelFont = new BitmapFont("/sans_12_outline_bold.fnt", 16777215);
            }
        }
        return labelFont;
    }

    public final String[][] getInfoRows() {
        String[][] prevRows = super.getInfoRows();
        // Height goes in at index 0 and inherited rows shift down by one. getInfoRowCount must
        // stay one larger than the super count.
        String[][] rowInfo = new String[prevRows.length + 1][];
        System.arraycopy(prevRows, 0, rowInfo, 1, prevRows.length);
        rowInfo[0] = new String[]{WorldAtlasMIDlet.getStrBundle().getString("INFO_FIELD_HEIGHT"), formatThousands(String.valueOf(this.elevation)) + " m"};
        return rowInfo;
    }

    public final int getInfoRowCount() {
        return super.getInfoRowCount() + 1;
    }

    public final void drawMarker(Graphics g, int x, int y) {
        // Anchor 3 is HCENTER | VCENTER.
        g.drawImage(pickImage, x, y, 3);
    }

    public static Image getPoiPicksImage() {
        // A failed load is swallowed, so this returns null and retries on the next call.
        if (poiPicksImage == null) {
            try {
                poiPicksImage = Image.createImage("/poi_picks.png");
            } catch (IOException e) {
            }
        }
        return poiPicksImage;
    }

    public final Image getIcon() {
        return getPoiPicksImage();
    }
}
