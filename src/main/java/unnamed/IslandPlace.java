/*
 * An island as a minor place, with a white bold italic sans label font and an icon sheet that are
 * static and loaded on first use.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class IslandPlace extends Place {

   private static TextDrawer font;

   public final boolean isMajor() {

      return false;
   }

   /**
    * Built on first call from largeScreen at that time, then shared by all islands.
    */
   public final TextDrawer getFont() {

      if (font == null) {

         if (largeScreen) {

            font = new BitmapFont("/sans_20_outline_bold_italic.fnt", 0xFFFFFF);

         } else {

            font = new BitmapFont("/sans_14_outline_bold_italic.fnt", 0xFFFFFF);
         }
      }

      return font;
   }

   /**
    * An IOException is ignored, so this returns null and tries the load again next time.
    */
   public static Image getIslandIcons() {

      if (islandIcon == null) {

         try {

            islandIcon = Image.createImage("/poi_islands.png");

         } catch (IOException e) { }
      }

      return islandIcon;
   }

   public final Image getIcon() {

      return getIslandIcons();
   }

   private static Image islandIcon;
}
