/*
 * Loads the orientation control's two icons, each paired with an inverted copy from
 * TextBundle.invertImage, and tests whether a touch point falls on the icon area in the top
 * corners. Also holds rotation, needle position and pressed state for the canvas.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class OrientationControl {
    GameContext canvas;
    float rotation;
    Image[] orientationOIcons = new Image[2];
    Image[] orientationNIcons = new Image[2];
    int oIconHalfWidth;
    int nIconHalfWidth;
    int needleX;
    int needleY;
    boolean pressed;

    public OrientationControl(GameContext canvas) {
        this.canvas = canvas;
        try {
            this.orientationOIcons[0] = Image.createImage("/orientation_o.png");
            this.orientationOIcons[1] = TextBundle.invertImage(this.orientationOIcons[0]);
            this.orientationNIcons[0] = Image.createImage("/orientation_n.png");
            this.orientationNIcons[1] = TextBundle.invertImage(this.orientationNIcons[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // These half widths act as the margin from the screen edges in the hit tests.
        this.oIconHalfWidth = this.orientationOIcons[0].getWidth() / 2;
        this.nIconHalfWidth = this.orientationNIcons[0].getWidth() / 2;
    }

    /**
     * True when the point lies strictly inside a box the size of the O icon, set in from the right
     * and top edges by half the N icon's width.
     */
    boolean hitsRightIcon(int x, int y) {
        return x > (this.canvas.getWidth() - this.orientationOIcons[0].getWidth()) - this.nIconHalfWidth && x < this.canvas.getWidth() - this.nIconHalfWidth && y > this.nIconHalfWidth && y < this.orientationOIcons[0].getHeight() + this.nIconHalfWidth;
    }

    /**
     * Left edge version: x runs from 0 to the O icon's width plus half the N icon's width, within
     * the same vertical band.
     */
    boolean hitsLeftIcon(int x, int y) {
        return x > 0 && x < this.nIconHalfWidth + this.orientationOIcons[0].getWidth() && y > this.nIconHalfWidth && y < this.orientationOIcons[0].getHeight() + this.nIconHalfWidth;
    }
}
