/*
 * Checks each way of moving the globe, starting from a fresh view. Results are read through
 * Phone.centre as latitude and longitude, through scene.zoom, or through the pointer's roll in
 * degrees. Pointer gestures are fed to the display step by step with pauses in between, and most
 * tests wait with waitForMap before reading the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Keys, drags, flings, taps and the compass dial move the globe. */
public class MoveTest {

	private GameContext map;
	private MapScene scene;

	/**
	 * Runs before each test. scene comes from map.getScene(), so setZoom, pickGlobePoint and the
	 * globe rotations act on this map.
	 */
	@Before
	public void freshView() {
		map = Phone.freshView();
		scene = map.getScene();
	}

	private int keyCode(int gameAction) {
		return map.getKeyCode(gameAction);
	}

	@Test
	public void arrowKeysTurnTheGlobe() {
		Phone.hold(keyCode(Canvas.RIGHT), 500);
		Phone.waitForMap();
		float[] east = Phone.centre(map);
		// From the start at latitude 30, longitude 0, half a second of RIGHT must move the centre
		// east by more than 3 degrees while latitude stays within 1 degree. UP must then lift
		// latitude above 33.
		assertTrue("turned east: " + east[1], east[1] > 3.0F);
		assertEquals(30.0F, east[0], 1.0F);
		Phone.hold(keyCode(Canvas.UP), 500);
		Phone.waitForMap();
		assertTrue(Phone.centre(map)[0] > 33.0F);
	}

	@Test
	public void keysOneAndThreeChangeTheDistance() {
		Phone.hold(Canvas.KEY_NUM3, 500);
		Phone.waitForMap();
		// Starting from distance 4, half a second of key 3 must bring the camera below 3.9. Key 1,
		// held longer, must then move it out by more than 0.1.
		float closer = scene.zoom;
		assertTrue(closer < 3.9F);
		Phone.hold(Canvas.KEY_NUM1, 800);
		Phone.waitForMap();
		assertTrue(scene.zoom > closer + 0.1F);
	}

	@Test
	public void keySevenRollsAndZeroTurnsNorthUp() {
		Phone.hold(Canvas.KEY_NUM7, 500);
		Phone.waitForMap();
		assertTrue(Math.abs(map.getPointer().computeRotationDegrees()) > 3.0F);
		Phone.key(Canvas.KEY_NUM0);
		// Waits for state 4 and then for the map before checking that the roll is back within half
		// a degree of 0.
		Phone.waitFor(() -> map.getState() == 4);
		Phone.waitForMap();
		assertEquals(0.0F, map.getPointer().computeRotationDegrees(), 0.5F);
	}

	@Test
	public void aDragKeepsTheGlobePointUnderTheFinger() {
		// The drag ends at (88 + 4*8, 110 + 4*10) = (120, 150). The globe point first under (88,
		// 110) must now be picked there, to within 0.01 in each coordinate.
		Vector3 grabbed = scene.pickGlobePoint(88, 110);
		Phone.display().pointerPressed(88, 110);
		for (int step = 1; step <= 4; step++) {
			Phone.display().pointerDragged(88 + 8 * step, 110 + 10 * step);
			Phone.pause(120);
		}
		Vector3 under = scene.pickGlobePoint(120, 150);
		assertEquals(grabbed.x, under.x, 0.01F);
		assertEquals(grabbed.y, under.y, 0.01F);
		assertEquals(grabbed.z, under.z, 0.01F);
		Phone.pause(600);
		Phone.display().pointerReleased(120, 150);
		Phone.waitForMap();
	}

	@Test
	public void aDragThatEndsOffTheGlobeLeavesTheMapWorking() {
		// At distance 10 the globe's outline lies asin(1/10), about 5.7 degrees, off the view
		// axis, against a half field of view of 7.5 degrees. So the drag's end at y = 110 - 4*26 =
		// 6 is beside the globe, where pickGlobePoint returns null.
		scene.setZoom(10.0F);
		Phone.display().pointerPressed(88, 110);
		for (int step = 1; step <= 4; step++) {
			Phone.display().pointerDragged(88, 110 - 26 * step);
			Phone.pause(60);
		}
		Phone.display().pointerReleased(88, 6);
		// A long press still brings up the zoom control.
		Phone.display().pointerPressed(100, 90);
		// State 3 comes from keeping the pointer down, the same long press that
		// aLongPressThenDragZooms uses.
		Phone.waitFor(() -> map.getState() == 3);
		Phone.display().pointerReleased(100, 90);
		Phone.waitForMap();
	}

	@Test
	public void aFlingKeepsTheGlobeTurningAfterRelease() {
		// Four 15-pixel steps 10 ms apart make a fast drag to the right. After release the test
		// waits for state 6, records the longitude, and after waitForMap expects it to be more
		// than a degree lower.
		Phone.display().pointerPressed(60, 110);
		for (int step = 1; step <= 4; step++) {
			Phone.display().pointerDragged(60 + 15 * step, 110);
			Phone.pause(10);
		}
		Phone.display().pointerReleased(120, 110);
		Phone.waitFor(() -> map.getState() == 6);
		float released = Phone.centre(map)[1];
		Phone.waitForMap();
		assertTrue("kept turning west", Phone.centre(map)[1] < released - 1.0F);
	}

	@Test
	public void aDoubleTapZoomsInOnThePlace() {
		// Picked before the taps, so it is the globe point under (120, 60) that the double tap
		// aims at.
		Vector3 target = scene.pickGlobePoint(120, 60);
		Phone.tap(120, 60);
		Phone.pause(60);
		Phone.tap(120, 60);
		Phone.waitFor(() -> map.getState() == 4);
		Phone.waitForMap();
		// The double tap halves the gap to minZoom: 4 - (4 - 1.1) / 2 = 2.55. The tapped point
		// must also end at the centre within half a degree.
		assertEquals(4.0F - (4.0F - scene.minZoom) / 2.0F, scene.zoom, 0.01F);
		float[] expected = Phone.latLon(target);
		float[] centre = Phone.centre(map);
		assertEquals(expected[0], centre[0], 0.5F);
		assertEquals(expected[1], centre[1], 0.5F);
	}

	@Test
	public void aLongPressThenDragZooms() {
		// Holding at (88, 110) until state 3 and then dragging 50 pixels down must move the camera
		// out from 4 to beyond 4.5.
		Phone.display().pointerPressed(88, 110);
		Phone.waitFor(() -> map.getState() == 3);
		for (int step = 1; step <= 5; step++) {
			Phone.display().pointerDragged(88, 110 + 10 * step);
			Phone.pause(60);
		}
		Phone.display().pointerReleased(88, 160);
		Phone.waitForMap();
		assertTrue("moved away: " + scene.zoom, scene.zoom > 4.5F);
	}

	@Test
	public void aTapOnTheCompassTurnsNorthUp() {
		scene.globe.rotateAboutZ(40.0F);
		// assertNotEquals with a delta of 1 requires the roll after a 40-degree turn about Z to
		// differ from 0 by more than 1 degree.
		assertNotEquals(0.0F, map.getPointer().computeRotationDegrees(), 1.0F);
		// The dial stands in the top right corner of a portrait screen.
		Phone.tap(map.getWidth() - 20, 20);
		Phone.waitFor(() -> map.getState() == 4);
		Phone.waitForMap();
		assertEquals(0.0F, map.getPointer().computeRotationDegrees(), 0.5F);
	}
}
