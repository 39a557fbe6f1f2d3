package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A tap selects a place; its callout shows. */
public class SelectTest {

	@Test
	public void aTapNearAMarkerOpensThePlaceCallout() {
		GameContext map = Phone.freshView();
		ScreenMarker paris = Phone.marker(map, "Paris");
		Phone.tap(paris.screenPos[0] + 4, paris.screenPos[1] + 3);
		Phone.waitFor(() -> map.getState() == 9 && map.getLocationPanel().shownFeature != null);
		SelectionCallout callout = map.getLocationPanel();
		assertEquals("Paris", callout.shownFeature.name);
		// The map panned so that the marker, the arrow's tip, sits below the callout.
		Phone.waitFor(() -> callout.layoutDone);
		assertTrue(callout.markers[0].screenPos[1] > callout.calloutMargin + callout.calloutHeight);
		String[][] rows = callout.shownFeature.getInfoRows();
		assertEquals("Population", rows[0][0]);
		assertEquals("2 161 000", rows[0][1]);
		assertEquals("48.86\u00b0N", rows[1][1]);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitForMap();
	}

	@Test
	public void aTapOnACountryLabelOpensItsCalloutWithFlagAndMore() {
		GameContext map = Phone.freshView();
		ScreenMarker france = Phone.marker(map, "France");
		// A country's label hangs centred below its anchor.
		Phone.tap(france.screenPos[0], france.screenPos[1] + 6);
		// The callout takes its place on the next pass of the run loop after state 9.
		Phone.waitFor(() -> map.getState() == 9 && map.getLocationPanel().shownFeature != null);
		Place shown = map.getLocationPanel().shownFeature;
		assertEquals("France", shown.name);
		assertNotNull(shown.getFlag());
		assertEquals("Paris", shown.getInfoRows()[3][1]);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.current() != map);
		assertEquals("France", Phone.current().getTitle());
	}
}
