package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The MIDlet starts, loads its data behind the splash and shows the visible places. */
public class StartTest {

	@Test
	public void startShowsTheLabelsAndMarkersOfTheVisiblePlaces() {
		GameContext map = Phone.start();
		float[] centre = Phone.centre(map);
		assertEquals(30.0F, centre[0], 0.5F);
		assertEquals(0.0F, centre[1], 0.5F);
		assertNotNull(Phone.marker(map, "France"));
		ScreenMarker paris = Phone.marker(map, "Paris");
		assertNotNull(paris);
		// Paris lies north of the centre, near the middle of the screen width.
		assertEquals(map.getWidth() / 2, paris.screenPos[0], map.getWidth() / 3);
		// The far side of the globe shows nothing.
		assertNull(Phone.marker(map, "Australia"));
		assertNull(Phone.marker(map, "Sydney"));
	}
}
