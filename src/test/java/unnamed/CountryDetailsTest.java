/*
 * Drives the emulated phone from a tap on France's marker through its callout, the More list of
 * sections, and the History and Economy forms, then from the GDP value into its ranking and on to
 * Poland's Economy form. The item helper finds a form item by its label. The value's command is
 * handed straight to the country menu's commandAction on a StringItem subclass, after copying
 * gdp's entry in the menu's itemIndexMap onto it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** More on a country's callout shows its sections; a value opens its ranking. */
public class CountryDetailsTest {

	/**
	 * Returns the first item whose label equals label; calling label.equals means items with a
	 * null label are simply skipped. Fails with an AssertionError naming the label when none
	 * matches, and with a ClassCastException if the match is not a StringItem.
	 */
	private static StringItem item(Form form, String label) {
		for (int i = 0; i < form.size(); i++) {
			if (label.equals(form.get(i).getLabel())) {
				return (StringItem) form.get(i);
			}
		}
		throw new AssertionError("no " + label);
	}

	@Test
	public void moreShowsTheSectionsAndAValueOpensItsRanking() {
		GameContext map = Phone.freshView();
		ScreenMarker france = Phone.marker(map, "France");
		Phone.tap(france.screenPos[0], france.screenPos[1] + 6);
		Phone.waitFor(() -> map.getState() == 9 && map.getLocationPanel().shownFeature != null);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.current() instanceof List);
		List sections = (List) Phone.current();
		// The list has seven sections with Economy fourth, and the choose(3) below relies on that
		// index.
		assertEquals(7, sections.size());
		assertEquals("Economy", sections.getString(3));

		Phone.choose(0);
		Form history = (Form) Phone.current();
		assertEquals("History [France]", history.getTitle());
		assertTrue(((StringItem) history.get(0)).getText().startsWith("The Kingdom of France"));
		Phone.press("Back");
		Phone.choose(3);
		Form economy = (Form) Phone.current();
		assertEquals("Economy [France]", economy.getTitle());
		StringItem gdp = item(economy, "GDP per capita (PPP)");
		int at = economy.size();
		// Scans back from the end by identity, so at stops on the GDP label item itself, and the
		// value text sits in the item right after it. item has already found gdp, so the loop
		// stops before at can go negative.
		while (economy.get(--at) != gdp) {
		}
		assertEquals("$45 500", ((StringItem) economy.get(at + 1)).getText());

		// MicroEmulator 2.0.4 gives every StringItem the PLAIN appearance and cannot focus it, so
		// the value's command is delivered here as a phone does, on an item that reports HYPERLINK.
		StringItem link = new StringItem(gdp.getLabel(), null, Item.HYPERLINK) {
			public int getAppearanceMode() {
				return Item.HYPERLINK;
			}
		};
		// The country menu keys items to indexes in itemIndexMap. Giving link the same index as
		// gdp makes commandAction treat link as the GDP value.
		Hashtable indexes = (Hashtable) Phone.field(map.getCountryMenu(), "itemIndexMap");
		indexes.put(link, indexes.get(gdp));
		map.getCountryMenu().commandAction((Command) ((Vector) Phone.field(gdp, "commands")).elementAt(0), link);
		Phone.waitFor(() -> Phone.current() instanceof List);
		List ranking = (List) Phone.current();
		assertEquals("Ranking - GDP per capita (PPP)", ranking.getTitle());
		assertEquals("1. United States - $63 400", ranking.getString(0));
		assertEquals("5. Poland - $34 700", ranking.getString(4));
		// Row 4 is fifth place, Poland, and choosing it opens Poland's Economy section, the same
		// section the ranking came from.
		Phone.choose(4);
		assertEquals("Economy [Poland]", Phone.current().getTitle());
	}
}
