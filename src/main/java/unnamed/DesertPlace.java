/*
 * A desert as a minor place, with a yellow italic serif label font and an icon sheet that are
 * static and loaded on first use.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class DesertPlace extends Place {

   private static TextDrawer font;

   public final boolean isMajor() {

      return false;
   }

   /**
    * Built on first call from largeScreen at that time, then shared by all deserts.
    */
   public final TextDrawer getFont() {

      if (font == null) {

         if (largeScreen) {

            font = new BitmapFont("/serif_24_outline_italic.fnt", 0xE8DD00);

         } else {

            font = new BitmapFont("/serif_18_outline_italic.fnt", 0xE8DD00);
         }
      }

      return font;
   }

   /**
    * A failed load is swallowed, leaving null to be returned and retried on the next call.
    */
   public static Image getDesertIcons() {

      if (desertIcon == null) {

         try {

            desertIcon = Image.createImage("/poi_deserts.png");

         } catch (IOException e) { }
      }

      return desertIcon;
   }

   public final Image getIcon() {

      return getDesertIcons();
   }

   private static Image desertIcon;
}
