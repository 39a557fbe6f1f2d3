package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Marker icons and animation settings. Pointer support is read once, at construction.
 */
public final class MarkerStyle {

   GameContext app;

   Image iconNormal;
   Image iconHighlight;
   Image iconSelected;

   int offsetX;
   int offsetY;
   int width;
   int height;
   int frame;
   int phase;

   float pulseSpeed;

   /**
    * Plain RGB without an alpha byte; alpha is kept separately (0x67 = 103 of 255).
    */
   final int[] normalColors = new int[] { 0x7E7E7E, 0x7A1717 };
   final int[] highlightColors = new int[] { 0xDDDDDD, 0xB53434 };

   float scale;

   int animTick;

   int alpha = 0x67;

   boolean pointerEnabled;

   public MarkerStyle(GameContext app) {

      this.app = app;

      pointerEnabled = app.hasPointerEvents();
   }
}
