/*
 * A lake as a minor place, with a blue italic serif label font and an icon sheet that are static
 * and loaded on first use.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LakePlace extends Place {

   private static TextDrawer font;

   public final boolean isMajor() {

      return false;
   }

   /**
    * Built on first call from largeScreen at that time, then shared by all lakes.
    */
   public final TextDrawer getFont() {

      if (font == null) {

         if (largeScreen) {

            font = new BitmapFont("/serif_20_outline_italic.fnt", 0x5AA3ED);

         } else {

            font = new BitmapFont("/serif_16_outline_italic.fnt", 0x5AA3ED);
         }
      }

      return font;
   }

   /**
    * If loading throws, the field stays null, null is returned, and the next call retries.
    */
   public static Image getLakeIcons() {

      if (lakeIcon == null) {

         try {

            lakeIcon = Image.createImage("/poi_lakes.png");

         } catch (IOException e) { }
      }

      return lakeIcon;
   }

   public final Image getIcon() {

      return getLakeIcons();
   }

   private static Image lakeIcon;
}
