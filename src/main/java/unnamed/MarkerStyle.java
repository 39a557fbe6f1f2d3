package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The zoom bar: its two icons, its slider and how far it has slid open. Pointer support is read
 * once, at construction.
 */
public final class MarkerStyle {

   GameContext app;

   Image topIcon;
   Image bottomIcon;
   Image sliderImage;

   int sliderWidth;
   int fullHeight;
   int margin;
   int padding;
   int markerHeight;
   int currentHeight;

   float slideSpeed;

   /**
    * Plain RGB without an alpha byte; index 0 is drawn.
    */
   final int[] outlineColors = new int[] { 0x7E7E7E, 0x7A1717 };
   final int[] markerColors = new int[] { 0xDDDDDD, 0xB53434 };

   float scale;

   int closingFrames;

   int slideState = 103;

   boolean pointerEnabled;

   public MarkerStyle(GameContext app) {

      this.app = app;

      pointerEnabled = app.hasPointerEvents();
   }
}
