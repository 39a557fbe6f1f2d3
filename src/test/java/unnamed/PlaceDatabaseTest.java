/*
 * Every test but the bin test reads the database of the one map that Phone.start shares across the
 * test JVM, checking what loading built: country order, grid cells, fact columns, history and
 * ranking lookups and formatted info rows. The search tests switch shared settings on and put them
 * back at the end, so later tests see the defaults. Two helpers turn a Vector into a named place
 * or into plain result names for the assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Loading the sample data, search, and the grid bins that the map and the menus rest on. */
public class PlaceDatabaseTest {

	/**
	 * A linear scan on the exact name; an absent sample place fails at once with its name, never
	 * giving null.
	 */
	private static Place find(Vector places, String name) {
		for (int i = 0; i < places.size(); i++) {
			if (((Place) places.elementAt(i)).name.equals(name)) {
				return (Place) places.elementAt(i);
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Keeps each result's point name in result order, so tests can use indexOf or compare
	 * Vector.toString, such as "[Kraków]".
	 */
	private static Vector names(Vector results) {
		Vector names = new Vector();
		for (int i = 0; i < results.size(); i++) {
			names.addElement(((SearchResult) results.elementAt(i)).point.name);
		}
		return names;
	}

	@Test
	public void loadingFillsTheListsGridsAndCountryRecords() {
		PlaceDatabase db = Phone.start().getPlaces();
		assertEquals(10, db.countryList.size());
		assertEquals("Australia", ((Place) db.countryList.firstElement()).name);
		assertEquals("United States", ((Place) db.countryList.lastElement()).name);
		CountryPlace france = (CountryPlace) find(db.countryList, "France");
		// Grid cells hold place objects, and the point 46.6, 2.4 goes through the same bin
		// functions the test below pins down.
		Vector cell = db.countryGrids[0][PlaceDatabase.latitudeIndex(46.6F)][PlaceDatabase.longitudeIndex(2.4F)];
		assertTrue(cell.contains(france));
		assertEquals("Coastline", db.nameAt(0));
		assertEquals("km", db.unitAt(0));
		// Each facts column lines up with nameAt and unitAt, so column 0 is the coastline in km.
		assertEquals(new Integer(4853), france.facts.elementAt(0));
		// A missing value stays in its column as null.
		assertNull(france.facts.elementAt(35));
		assertEquals("Natural gas production", db.nameAt(35));
		assertEquals(58, france.facts.size());
		assertTrue(((String) db.historyById.get(new Integer(616))).startsWith("Poland"));
		// The ranking for a column is found through the id stored at the same position in
		// indexIds; its first entry is an Object[] whose element 0 is checked.
		Vector ranking = (Vector) db.rankingById.get(db.indexIds.elementAt(35));
		assertEquals(9, ranking.size());
		assertEquals(new Integer(840), ((Object[]) ranking.firstElement())[0]);
		// Each row is a label and value pair; the value in column 1 groups thousands with spaces.
		String[][] rows = france.getInfoRows();
		assertEquals("643 801 km\u00b2", rows[0][1]);
		assertEquals("67 390 000", rows[1][1]);
		assertEquals("$39000", rows[2][1]);
		assertEquals("Paris", rows[3][1]);
	}

	@Test
	public void searchPutsPrefixMatchesFirstAndIgnoresCaseAndPolishMarks() {
		PlaceDatabase db = Phone.start().getPlaces();
		db.config.searchEverywhere = true;
		db.search("CA");
		Vector found = names(db.searchResults);
		// Everything before the first non-prefix match must start with "ca" ignoring case, and
		// nothing after may; "Cairo" falls before, "Madagascar" after.
		int firstInner = found.indexOf("South Africa");
		assertTrue(firstInner > 0);
		for (int i = 0; i < found.size(); i++) {
			assertEquals(found.elementAt(i) + " at " + i, i < firstInner, ((String) found.elementAt(i)).toLowerCase().startsWith("ca"));
		}
		assertTrue(found.contains("Madagascar") && found.contains("Cape Horn") && found.contains("Cairo"));
		db.search("krakow");
		assertEquals("[Krak\u00f3w]", names(db.searchResults).toString());
		assertEquals(2, ((SearchResult) db.searchResults.firstElement()).groupIndex);
		// Upper-case Polish letters still find "Łódź", so case folding covers the marked letters
		// too.
		db.search("\u0141\u00d3D\u0179");
		assertEquals("[\u0141\u00f3d\u017a]", names(db.searchResults).toString());
		db.config.searchEverywhere = false;
	}

	@Test
	public void searchInVisibleLayersSkipsTheLayersSwitchedOff() {
		PlaceDatabase db = Phone.start().getPlaces();
		db.config.searchEverywhere = false;
		// With the scope limited to visible layers and layer 1 off, "gda" finds nothing; scope
		// everywhere finds Gdańsk again.
		db.palette.layerEnabled[1] = false;
		db.search("gda");
		assertEquals(0, db.searchResults.size());
		db.config.searchEverywhere = true;
		db.search("gda");
		assertEquals("[Gda\u0144sk]", names(db.searchResults).toString());
		db.config.searchEverywhere = false;
		db.palette.layerEnabled[1] = true;
	}

	@Test
	public void binsAreFifteenDegreesAndClampAtTheEnds() {
		// The expected indices run 0 to 11 for latitude and 0 to 23 for longitude; values past
		// either end clamp to the end bins.
		assertEquals(0, PlaceDatabase.latitudeIndex(-90.0F));
		assertEquals(5, PlaceDatabase.latitudeIndex(0.0F));
		assertEquals(9, PlaceDatabase.latitudeIndex(52.0F));
		assertEquals(11, PlaceDatabase.latitudeIndex(90.0F));
		assertEquals(0, PlaceDatabase.latitudeIndex(-95.0F));
		assertEquals(0, PlaceDatabase.longitudeIndex(-180.0F));
		assertEquals(11, PlaceDatabase.longitudeIndex(0.0F));
		assertEquals(13, PlaceDatabase.longitudeIndex(21.0F));
		assertEquals(23, PlaceDatabase.longitudeIndex(180.0F));
		assertEquals(23, PlaceDatabase.longitudeIndex(200.0F));
	}

	@Test
	public void infoRowsNameTheHemispheres() {
		PlaceDatabase db = Phone.start().getPlaces();
		// A city's rows give population, then latitude and longitude whose suffix names the
		// hemisphere.
		String[][] rio = find(db.cityList, "Rio de Janeiro").getInfoRows();
		assertEquals("6 748 000", rio[0][1]);
		assertTrue(rio[1][1].endsWith("\u00b0S"));
		assertTrue(rio[2][1].endsWith("\u00b0W"));
		String[][] everest = find(db.mountainList, "Mount Everest").getInfoRows();
		assertEquals("8 849 m", everest[0][1]);
		assertTrue(everest[1][1].endsWith("\u00b0N") && everest[2][1].endsWith("\u00b0E"));
	}
}
