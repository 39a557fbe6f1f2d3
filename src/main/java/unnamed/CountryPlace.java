/*
 * A country on the map. Its info rows list area, population, GDP per capita and, when capitalId is
 * not -1, the capital's name looked up in the PlaceDatabase given to the constructor. It reports
 * itself as a country with a flag, takes the flag image from FlagCache by countryCode, and uses a
 * zero icon offset. The label font and icon sheet are static and built on first use.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CountryPlace extends Place {

   private PlaceDatabase worldData;

   float area;
   public short countryCode;
   public int gdp;
   public int population;
   public Vector facts;
   int capitalId;

   private static TextDrawer font;

   /**
    * Static, so one flag band height applies to every country.
    */
   public static int flagBandHeight;

   public CountryPlace(PlaceDatabase data) {

      super();

      worldData = data;
   }

   private String getAreaText() {

      // Truncates toward zero, so an area of 1234.9 becomes "1234".
      return String.valueOf((int) area);
   }

   public final String toString() {

      return super.toString() + " / " + getAreaText();
   }

   public final boolean isMajor() {

      return true;
   }

   public final boolean isCountry() {

      return true;
   }

   public final boolean hasFlag() {

      return true;
   }

   public final int getIconOffset() {

      return 0;
   }

   public final TextDrawer getFont() {

      if (font == null) {

         if (largeScreen) {

            font = new BitmapFont("/serif_20_outline_bold_italic.fnt", 0xFFFFFF);

         } else {

            font = new BitmapFont("/serif_14_outline_bold_italic.fnt", 0xFFFFFF);
         }
      }

      return font;
   }

   public final String[][] getInfoRows() {

      // A capitalId of -1 means no capital row, giving three rows instead of four; getInfoRowCount
      // uses the same test.
      String[][] output = new String[(capitalId == -1) ? 3 : 4][];

      // An area of 1234.9 is shown as "1 234" followed by the square-kilometre suffix.
      output[0] = new String[] { WorldAtlasMIDlet.getStrBundle().getString("INFO_FIELD_AREA"), formatThousands(getAreaText()) + " km\u00B2" };

      output[1] = new String[] { WorldAtlasMIDlet.getStrBundle().getString("INFO_FIELD_POPULATION"), formatThousands(String.valueOf(population)) };

      // GDP is printed without digit grouping, e.g. "$5230".
      output[2] = new String[] { WorldAtlasMIDlet.getStrBundle().getString("INFO_FIELD_GDP_PER_CAPITA"), "$" + String.valueOf(gdp) };

      if (capitalId != -1) {

         // nameById is keyed by Integer, so the id is boxed to match.
         output[3] = new String[] { WorldAtlasMIDlet.getStrBundle().getString("INFO_FIELD_CAPITAL"), (String) worldData.nameById.get(new Integer(capitalId)) };
      }

      return output;
   }

   public final int getInfoRowCount() {

      return (capitalId == -1) ? 3 : 4;
   }

   public final int getFlagBandHeight() {

      return flagBandHeight;
   }

   public final Image getFlag() {

      // The cache is looked up with the country code boxed as a Short.
      return FlagCache.getInstance().get(new Short(countryCode));
   }

   public static Image getCountryIcons() {

      if (countryIcons == null) {

         try {

            countryIcons = Image.createImage("/poi_countries.png");

         } catch (IOException e) { }
      }

      return countryIcons;
   }

   public final Image getIcon() {

      return getCountryIcons();
   }

   private static Image countryIcons;
}
