/*
 * A capital city on the map, with population shown first in its info rows and a centred marker
 * image. The label font and icon sheet are static and built on first use, so every capital shares
 * them. The first constructor call loads the marker image, picking the hires or lowres file from
 * largeScreen at that moment, and records half its height for getIconOffset.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CapitalPlace extends Place {

   public int population;
   public int rank;

   private static TextDrawer font;

   private static Image capitalImage;
   private static int halfHeight;

   public CapitalPlace() {

      if (capitalImage == null) {

         try {

            if (largeScreen) {

               capitalImage = Image.createImage("/capital_hires.png");

            } else {

               capitalImage = Image.createImage("/capital_lowres.png");
            }

            // Set only after a successful load; on IOException capitalImage stays null, so the
            // next constructor tries again.
            halfHeight = capitalImage.getHeight() / 2;

         } catch (IOException e) {

            e.printStackTrace();
         }
      }
   }

   public final boolean isMajor() {

      return true;
   }

   public final TextDrawer getFont() {

      if (font == null) {

         if (largeScreen) {

            font = new UnderlinedFont("/sans_20_outline.fnt", 0xFFFFFF, 0x555555, 1, true);

         } else {

            font = new UnderlinedFont("/sans_14_outline.fnt", 0xFFFFFF, 0x555555, 1, true);
         }
      }

      return font;
   }

   public final String[][] getInfoRows() {

      String[][] parentRows = super.getInfoRows();

      String[][] output = new String[parentRows.length + 1][];

      // The parent rows move down one slot so population becomes row 0, e.g. latitude and
      // longitude land at indexes 1 and 2.
      System.arraycopy(parentRows, 0, output, 1, parentRows.length);

      output[0] = new String[] { WorldAtlasMIDlet.getStrBundle().getString("INFO_FIELD_POPULATION"), formatThousands(String.valueOf(population)) };

      return output;
   }

   public final int getInfoRowCount() {

      // Kept equal to the length getInfoRows returns.
      return super.getInfoRowCount() + 1;
   }

   public final void drawMarker(Graphics g, int x, int y) {

      g.drawImage(capitalImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
   }

   /**
    * On IOException the sheet stays null, is returned as null, and is loaded again on the next
    * call.
    */
   public static Image getCapitalIcons() {

      if (capitalIcons == null) {

         try {

            capitalIcons = Image.createImage("/poi_capitals.png");

         } catch (IOException e) { }
      }

      return capitalIcons;
   }

   public final int getIconOffset() {

      return halfHeight;
   }

   public final Image getIcon() {

      return getCapitalIcons();
   }

   private static Image capitalIcons;
}
