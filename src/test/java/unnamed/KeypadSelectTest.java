/*
 * Builds a GameContext with touch support reported off and waits for the map. It then uses the
 * right soft key, a held UP key and Fire to pick Paris, and checks that Paris's callout opens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** On a phone without a touch screen: Select, the cursor and Fire choose a place. */
public class KeypadSelectTest {

	@Test
	public void selectThenTheCursorAndFireChooseAPlaceWithoutATouchScreen() throws Exception {
		Phone.start();
		// Written straight into the static flag after Phone.start, so hasTouchScreen reports false
		// for the canvas built next.
		DeviceCheck.touchScreen = false;
		GameContext keypad = new GameContext();
		keypad.showSplash();
		WorldAtlasMIDlet.getDisplay().setCurrent(keypad);
		Phone.waitFor(() -> keypad.getState() == 1 && keypad.getLocationPanel().layoutDone);
		ScreenMarker paris = Phone.marker(keypad, "Paris");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> keypad.getState() == 7);
		MapTiler cursor = (MapTiler) Phone.field(keypad, "cursor");
		Phone.display().keyPressed(keypad.getKeyCode(Canvas.UP));
		// UP stays held until the cursor's offsetY comes within 2 pixels below Paris's screen y.
		// Releasing it then leaves the cursor at the marker for Fire.
		Phone.waitFor(() -> cursor.offsetY <= paris.screenPos[1] + 2);
		Phone.display().keyReleased(keypad.getKeyCode(Canvas.UP));
		Phone.key(keypad.getKeyCode(Canvas.FIRE));
		Phone.waitFor(() -> keypad.getState() == 9 && keypad.getLocationPanel().shownFeature != null);
		assertEquals("Paris", keypad.getLocationPanel().shownFeature.name);
	}
}
