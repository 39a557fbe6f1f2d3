/*
 * Checks that the end quaternion of animateOrientation centres the given latitude and longitude.
 * It also checks that MapScene.pickGlobePoint and toScreen invert each other and agree with the
 * M3G World.pick on the same pixels. The end quaternion is applied at once with setRotation, so
 * only where the animation ends is tested.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.RayIntersection;

import org.junit.Test;

/** The globe's orientation and the scene's camera, which every move and label rests on. */
public class OrientationTest {

	@Test
	public void animateOrientationEndsWithThePlaceAtTheCentre() {
		GameContext map = Phone.freshView();
		map.getPointer().animateOrientation(-25.3F, 133.8F, -1.0F);
		map.getScene().globe.setRotation(map.getPointer().endQuat);
		float[] centre = Phone.centre(map);
		assertEquals(-25.3F, centre[0], 0.05F);
		assertEquals(133.8F, centre[1], 0.05F);
		map.refreshPicks();
		Phone.waitForMap();
		ScreenMarker australia = Phone.marker(map, "Australia");
		assertEquals(map.getWidth() / 2, australia.screenPos[0], 2);
		assertEquals(map.getHeight() / 2, australia.screenPos[1], 2);
	}

	@Test
	public void pickedPointsProjectBackToTheirPixelAndAgreeWithWorldPick() {
		GameContext map = Phone.freshView();
		MapScene scene = map.getScene();
		map.getPointer().animateOrientation(40.0F, -100.0F, -1.0F);
		scene.globe.setRotation(map.getPointer().endQuat);
		// An extra 25-degree roll about Z makes the globe matrix mix all three axes, so the
		// transposed rotation in pickGlobePoint is exercised in full.
		scene.globe.rotateAboutZ(25.0F);
		int[][] pixels = { { 20, 30 }, { 150, 40 }, { 88, 110 }, { 30, 200 }, { 160, 190 } };
		for (int i = 0; i < pixels.length; i++) {
			Vector3 p = scene.pickGlobePoint(pixels[i][0], pixels[i][1]);
			float[] v = { p.x, p.y, p.z, 1.0F };
			// pickGlobePoint returns globe coordinates; transformVector takes the point into scene
			// coordinates, which is the form toScreen expects.
			scene.globe.transformVector(v);
			int[] xy = new int[2];
			scene.toScreen(v, xy);
			assertEquals(pixels[i][0], xy[0], 1);
			assertEquals(pixels[i][1], xy[1], 1);
			RayIntersection hit = new RayIntersection();
			assertTrue(scene.world.pick(-1, pixels[i][0] / (float) map.getWidth(), pixels[i][1] / (float) map.getHeight(),
					scene.world.getActiveCamera(), hit));
			float[] latLon = Phone.latLon(p);
			// The asserts take texture S to run from longitude -180 to 180 and T from latitude 90
			// down to -90, so for example T = 0.25 reads as latitude 45.
			assertEquals(latLon[0], 90.0F - hit.getTextureT(0) * 180.0F, 1.0F);
			assertEquals(latLon[1], hit.getTextureS(0) * 360.0F - 180.0F, 1.5F);
		}
		// The far side of the globe is hidden, and beside the globe nothing is picked.
		float[] far = { 0.0F, 0.0F, -1.0F, 1.0F };
		int[] xy = new int[2];
		scene.toScreen(far, xy);
		assertEquals(-1, xy[0]);
		// At distance 10 the corner pixel (2, 2) misses the globe: the discriminant in
		// pickGlobePoint is negative, so it returns null, and World.pick must find nothing either.
		scene.setZoom(10.0F);
		assertNull(scene.pickGlobePoint(2, 2));
		assertFalse(scene.world.pick(-1, 0.01F, 0.01F, scene.world.getActiveCamera(), new RayIntersection()));
	}
}
