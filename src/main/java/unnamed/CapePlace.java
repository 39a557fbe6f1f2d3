package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CapePlace extends Place {

   /**
    * Shared by all capes. It is chosen by largeScreen on first use and then cached, so later screen
    * changes don't affect it.
    */
   private static TextDrawer font;
   private static Image capeIcon;

   public final boolean isMajor() {

      return false;
   }

   public final TextDrawer getFont() {

      if (font == null) {

         if (largeScreen) {

            font = new BitmapFont("/sans_16_outline_bold_italic.fnt", 0xFFFFFF);

         } else {

            font = new BitmapFont("/sans_12_outline_bold_italic.fnt", 0xFFFFFF);
         }
      }

      return font;
   }

   /**
    * A load failure leaves null, so the next call tries again.
    */
   public static Image getCapeIcon() {

      if (capeIcon == null) {

         try {

            capeIcon = Image.createImage("/poi_capes.png");

         } catch (IOException e) { }
      }

      return capeIcon;
   }

   public final Image getIcon() {

      return getCapeIcon();
   }
}
