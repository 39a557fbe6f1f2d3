/*
 * Base for every map place: it holds position, name and label size, builds the latitude and
 * longitude info rows, and supplies defaults that subclasses override for markers, flags and icon
 * offset. The static largeScreen flag, set through setLargeScreen, is read by subclasses when they
 * first build their shared fonts and images.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Place {

   protected static boolean largeScreen;

   public float latitude;
   public float longitude;
   public String name;
   public int labelWidth;
   public int labelHeight;

   public String toString() {

      return latitude + " / " + longitude + " / " + name;
   }

   public String[][] getInfoRows() {

      String[][] output = new String[2][];

      float param;

      // roundCoord truncates to two decimals toward zero, so -12.345 becomes -12.34; a negative
      // value is shown without its sign and with S, a positive one with N.
      param = roundCoord(latitude);

      output[0] = new String[] { WorldAtlasMIDlet.getStrBundle().getString("INFO_FIELD_LATITUDE"), (param < 0) ? (((-param) + "\u00B0S")) : ((param + "\u00B0N")) };

      param = roundCoord(longitude);

      output[1] = new String[] { WorldAtlasMIDlet.getStrBundle().getString("INFO_FIELD_LONGITUDE"), (param < 0) ? (((-param) + "\u00B0W")) : ((param + "\u00B0E")) };

      return output;
   }

   public abstract boolean isMajor();

   public int getInfoRowCount() {

      return 2;
   }

   public abstract TextDrawer getFont();

   public int getFlagBandHeight() {

      return 0;
   }

   public Image getFlag() {

      return null;
   }

   public abstract Image getIcon();

   private static float roundCoord(float coord) {

      return ((int) (coord * 100)) / 100F;
   }

   protected static String formatThousands(String number) {

      StringBuffer out = new StringBuffer();

      for (int i = 1; i <= number.length(); i++) {

         out.append(number.charAt(number.length() - i));  // reverse order

         // A space follows every third digit counted from the right, but not the leftmost digit,
         // so "123456" gives "123 456" rather than " 123 456".
         if (i != 1 && i != number.length()) {

            if (i % 3 == 0)
               out.append(' ');
         }
      }

      return out.reverse().toString();  // always reverse before returning
   }

   public boolean isCountry() {

      return false;
   }

   public boolean hasFlag() {

      return false;
   }

   public int getIconOffset() {

      return 3;
   }

   public void drawMarker(Graphics g, int x, int y) {

      g.setColor(0xFFFFFF);

      // Only major places that are not countries get this default marker, a 3x3 white square
      // centred on (x, y).
      if (isMajor() && !isCountry()) {

         g.fillRect(x - 1, y - 1, 3, 3);
      }
   }

   public static void setLargeScreen(boolean large) {

      Place.largeScreen = large;
   }
}
