/*
 * Checks that the map keeps working after two interruptions of a fresh view. The first is a
 * pauseApp then startApp pair through MicroEmulator's MIDletBridge. The second switches the
 * emulated display to 320x240 and sends sizeChanged, after which the centre must be unchanged and
 * a place beyond the old width must be tappable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** After a pause and resume, and after a change of screen size, the map still works. */
public class PauseResizeTest {

	@Test
	public void theMapWorksAfterPauseAndResume() throws Exception {
		GameContext map = Phone.freshView();
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		Phone.waitForMap();
		assertNotNull(Phone.marker(map, "Paris"));
		Phone.hold(map.getKeyCode(Canvas.RIGHT), 400);
		Phone.waitForMap();
		// 400 ms of RIGHT must still move the centre's longitude above 3 degrees, showing that key
		// input works after the resume.
		assertTrue(Phone.centre(map)[1] > 3.0F);
	}

	@Test
	public void theMapFollowsAChangeOfScreenSize() {
		GameContext map = Phone.freshView();
		J2SEDeviceDisplay screen = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		// The display rectangle is changed before sizeChanged is sent, and waitFor then polls
		// until getWidth reports 320.
		screen.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
		Phone.display().sizeChanged();
		Phone.waitFor(() -> map.getWidth() == 320);
		map.refreshPicks();
		Phone.waitForMap();
		float[] centre = Phone.centre(map);
		assertEquals(30.0F, centre[0], 0.5F);
		assertEquals(0.0F, centre[1], 0.5F);
		// Cairo lies east of the centre, beyond the old screen's right edge.
		ScreenMarker cairo = Phone.marker(map, "Cairo");
		// The old screen was 176 pixels wide. Cairo must now lie between 176 and 320 across and
		// above 240 down, which is inside the new screen only.
		assertTrue(cairo.screenPos[0] > 176 && cairo.screenPos[0] < 320 && cairo.screenPos[1] < 240);
		Phone.tap(cairo.screenPos[0], cairo.screenPos[1]);
		Phone.waitFor(() -> map.getState() == 9 && map.getLocationPanel().shownFeature != null);
		assertEquals("Cairo", map.getLocationPanel().shownFeature.name);
	}
}
