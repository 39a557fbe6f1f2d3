/*
 * A city on the map, with population added ahead of the coordinate rows and a centred marker
 * image. The marker image, label font and icon sheet are static and loaded on first need, so every
 * city shares them, and the large or small choice follows largeScreen at the moment of loading.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CityPlace extends Place {

   public int population;
   public byte sizeCode;

   private static TextDrawer font;

   private static Image cityImage;

   public CityPlace() {

      // Loaded by the first constructor call; if loading throws, cityImage stays null and later
      // constructors retry.
      if (cityImage == null) {

         try {

            if (largeScreen) {

               cityImage = Image.createImage("/city_hires.png");

            } else {

               cityImage = Image.createImage("/city_lowres.png");
            }

         } catch (IOException e) {

            e.printStackTrace();
         }
      }
   }

   public final boolean isMajor() {

      return true;
   }

   /**
    * Cached after first use, so it keeps the size chosen by largeScreen at that time.
    */
   public final TextDrawer getFont() {

      if (font == null) {

         if (largeScreen) {

            font = new BitmapFont("/sans_16_outline.fnt", 0xFFFFFF);

         } else {

            font = new BitmapFont("/sans_12_outline.fnt", 0xFFFFFF);
         }
      }

      return font;
   }

   public final String[][] getInfoRows() {

      String[][] parentRows = super.getInfoRows();

      String[][] output = new String[parentRows.length + 1][];

      System.arraycopy(parentRows, 0, output, 1, parentRows.length);

      // formatThousands groups digits with spaces, so a population of 1234567 shows as "1 234
      // 567".
      output[0] = new String[] { WorldAtlasMIDlet.getStrBundle().getString("INFO_FIELD_POPULATION"), formatThousands(String.valueOf(population)) };

      return output;
   }

   public final int getInfoRowCount() {

      // One more than the parent, matching the extra population row.
      return super.getInfoRowCount() + 1;
   }

   public final void drawMarker(Graphics g, int x, int y) {

      g.drawImage(cityImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
   }

   /**
    * A swallowed IOException leaves the field null, so this returns null and reloads on a later
    * call.
    */
   public static Image getCityIcons() {

      if (cityIcons == null) {

         try {

            cityIcons = Image.createImage("/poi_cities.png");

         } catch (IOException e) { }
      }

      return cityIcons;
   }

   public final Image getIcon() {

      return getCityIcons();
   }

   private static Image cityIcons;
}
