/*
 * Opens the main menu with the left soft key before each test, then walks its entries by index: 0
 * search, 1 geographic index, 2 country rankings, 3 layers, 4 views, 5 reset position, 6 help and
 * 7 about. The tests check screen titles and rows. Where an entry flies to a place, they wait for
 * state 9 and check the feature the callout shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.m3g.Graphics3D;

import org.junit.Before;
import org.junit.Test;

/** The menu's screens, and Back returning to the map. */
public class MenuTest {

	private GameContext map;

	/**
	 * Runs before every test, so each one starts from a fresh view. assertSame checks that the
	 * current screen is that very mainMenu object.
	 */
	@Before
	public void openMenu() {
		map = Phone.freshView();
		Phone.key(Phone.LEFT_SOFT);
		assertSame(map.getSettings().mainMenu, Phone.current());
	}

	/**
	 * Expects the current screen to be a Form whose first item is the query TextField; the casts
	 * fail on any other screen.
	 */
	private void search(String text) {
		((TextField) ((Form) Phone.current()).get(0)).setString(text);
		Phone.press("Search");
	}

	@Test
	public void searchFliesToTheFoundPlaceAndOpensItsCallout() {
		Phone.choose(0);
		search("LODZ");
		List results = (List) Phone.current();
		assertEquals("Search results (1/1)", results.getTitle());
		// The uppercase, unaccented query LODZ is expected to find exactly one place, whose name
		// is written with accented letters.
		assertEquals("\u0141\u00f3d\u017a", results.getString(0));
		Phone.choose(0);
		Phone.waitFor(() -> map.getState() == 9 && map.getLocationPanel().layoutDone);
		assertEquals("\u0141\u00f3d\u017a", map.getLocationPanel().shownFeature.name);
		// Cities of level 3 show from the third zoom level on.
		assertEquals(GameContext.zoomLevels[2], map.getScene().zoom, 0.01F);
	}

	@Test
	public void searchResultsComeInPagesOfFifteenOrSayThereAreNone() {
		Phone.choose(0);
		search("a");
		List results = (List) Phone.current();
		// Integer arithmetic gives the ceiling of size / 15: 16 results give 15/15 + 1 = 2 pages,
		// 15 give 14/15 + 1 = 1, and 31 give 3.
		int pages = (map.getPlaces().searchResults.size() - 1) / 15 + 1;
		assertTrue(pages > 1);
		assertEquals(15, results.size());
		assertEquals("Search results (1/" + pages + ")", results.getTitle());
		// Next and Back are sent to the results list itself, and waitFor polls its title until the
		// page number changes.
		Phone.display().commandAction(Phone.command("Next"), results);
		Phone.waitFor(() -> results.getTitle().equals("Search results (2/" + pages + ")"));
		Phone.display().commandAction(Phone.command("Back"), results);
		Phone.waitFor(() -> results.getTitle().equals("Search results (1/" + pages + ")"));
		// Back leaves the results for the search form, so search can type the next query.
		Phone.press("Back");
		search("atlantis");
		assertEquals(1, ((List) Phone.current()).size());
		assertEquals("No results", ((List) Phone.current()).getString(0));
		// Phone.command throws AssertionError when the screen has no such command, and the catch
		// turns that into the flag checked below.
		boolean next = true;
		try {
			Phone.command("Next");
		} catch (AssertionError none) {
			next = false;
		}
		assertFalse("Next stayed from the earlier search", next);
	}

	@Test
	public void theGeographicIndexPagesALayerAndFliesToAPlace() {
		Phone.choose(1);
		// The second choose picks row 1 of the index, the Cities layer, whose rows fill two pages
		// of 15.
		Phone.choose(1);
		List page = (List) Phone.current();
		assertEquals("Cities (1/2)", page.getTitle());
		assertEquals("Alexandria", page.getString(0));
		assertEquals(15, page.size());
		Phone.display().commandAction(Phone.command("Next"), page);
		Phone.waitFor(() -> page.getTitle().equals("Cities (2/2)"));
		// Row 3 of page 2 is Sydney, the nineteenth city overall (15 + 4).
		assertEquals("Sydney", page.getString(3));
		Phone.choose(3);
		Phone.waitFor(() -> map.getState() == 9 && map.getLocationPanel().layoutDone);
		assertEquals("Sydney", map.getLocationPanel().shownFeature.name);
	}

	@Test
	public void countryRankingsLeadToACountrysSection() {
		Phone.choose(2);
		Phone.choose(1);
		List values = (List) Phone.current();
		assertEquals("Country rankings - People", values.getTitle());
		// People holds 12 values. Row 4 is Life expectancy, and choosing the top row of its
		// ranking opens that country's People section.
		assertEquals(12, values.size());
		Phone.choose(4);
		List ranking = (List) Phone.current();
		assertEquals("Ranking - Life expectancy", ranking.getTitle());
		assertEquals("1. Australia - 83.2 years", ranking.getString(0));
		Phone.choose(0);
		assertEquals("People [Australia]", Phone.current().getTitle());
	}

	@Test
	public void layersDecideWhichLabelsShow() {
		Phone.choose(3);
		LayersForm layers = map.getSettings().layersScreen;
		// Clearing row 0 is expected to hide labels such as France while Paris still shows, as the
		// asserts check after returning to the map.
		layers.layerChoice.setSelectedIndex(0, false);
		Phone.press("Done");
		Phone.press("Back");
		Phone.waitForMap();
		assertNull(Phone.marker(map, "France"));
		assertNotNull(Phone.marker(map, "Paris"));
		layers.layerEnabled[0] = true;
	}

	@Test
	public void viewsSwitchToTheNightMap() {
		Phone.choose(4);
		// Passing true selects row 1, which the form reports as selectedView 2 once Done is
		// pressed.
		map.getSettings().viewsScreen.viewChoice.setSelectedIndex(1, true);
		Phone.press("Done");
		assertEquals(2, map.getSettings().viewsScreen.selectedView);
		Image screen = Image.createImage(10, 10);
		Graphics3D g3d = Graphics3D.getInstance();
		// The map's loop stands still while the menu is shown, so the scene is drawn here.
		g3d.bindTarget(screen.getGraphics());
		g3d.setViewport(0, 0, 10, 10);
		g3d.render(map.getScene().world);
		g3d.releaseTarget();
		int[] pixel = new int[1];
		// Reads the one pixel at (5, 5), the middle of the 10x10 image, and masks off alpha before
		// comparing with black.
		screen.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		assertEquals(0x000000, pixel[0] & 0xFFFFFF);
		// Sets the views choice back to row 0 before the test ends.
		Phone.choose(4);
		map.getSettings().viewsScreen.viewChoice.setSelectedIndex(0, true);
		Phone.press("Done");
	}

	@Test
	public void resetPositionBringsBackTheStartingView() {
		// Turns the globe 70 degrees about Y and moves the camera to distance 2, so the reset has
		// something to undo. The starting view it must restore is latitude 30, longitude 0 at
		// distance 4.
		map.getScene().globe.rotateAboutY(70.0F);
		map.getScene().setZoom(2.0F);
		Phone.choose(5);
		Phone.waitForMap();
		float[] centre = Phone.centre(map);
		assertEquals(30.0F, centre[0], 0.5F);
		assertEquals(0.0F, centre[1], 0.5F);
		assertEquals(4.0F, map.getScene().zoom, 0.001F);
	}

	@Test
	public void helpAndAboutShowTheirTexts() {
		Phone.choose(6);
		Form help = (Form) Phone.current();
		// Help starts with a heading label and a paragraph about the arrow keys. About starts with
		// an image followed by the name and version label.
		assertEquals("Moving the globe\n", help.get(0).getLabel());
		assertTrue(((StringItem) help.get(1)).getText().startsWith("Arrow keys turn the globe"));
		Phone.press("Back");
		Phone.choose(7);
		Form about = (Form) Phone.current();
		assertTrue(about.get(0) instanceof ImageItem);
		assertEquals("World Atlas 1.0.0 (1)\n", about.get(1).getLabel());
	}
}
