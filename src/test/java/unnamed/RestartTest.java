/*
 * The test pans and zooms with held keys, changes the view, turns layer 4 off and widens the
 * search scope through the menus, then exits from the main menu. Once the MIDlet context is gone
 * it starts the MIDlet again in the same emulator and checks that the new map instance shows the
 * recorded centre, zoom and choices.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Exit saves and ends; the view, layers, scope, orientation and distance come back. */
public class RestartTest {

	@Test
	public void settingsSavedOnExitComeBackOnTheNextStart() {
		GameContext map = Phone.freshView();
		// Held keys give pan and zoom amounts that depend on timing, so the resulting centre and
		// zoom are measured rather than expected.
		Phone.hold(map.getKeyCode(Canvas.RIGHT), 400);
		Phone.hold(Canvas.KEY_NUM3, 400);
		Phone.waitForMap();
		float[] centre = Phone.centre(map);
		float zoom = map.getScene().zoom;
		Phone.key(Phone.LEFT_SOFT);
		MainMenu menu = map.getSettings();
		Phone.choose(4);
		// Setting a choice from code fires no listener; pressing Done makes the screen take it.
		menu.viewsScreen.viewChoice.setSelectedIndex(1, true);
		Phone.press("Done");
		Phone.choose(3);
		menu.layersScreen.layerChoice.setSelectedIndex(4, false);
		Phone.press("Done");
		Phone.choose(0);
		menu.searchScreen.scopeChoice.setSelectedIndex(1, true);
		// The scope change is passed to the screen's listener by hand, since setSelectedIndex
		// alone does not notify it.
		menu.searchScreen.itemStateChanged(menu.searchScreen.scopeChoice);
		Phone.press("Back");
		menu.mainMenu.setSelectedIndex(8, true);
		Phone.display().commandAction(List.SELECT_COMMAND, menu.mainMenu);
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(WorldAtlasMIDlet.getMidlet()) == null);

		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// Waits for a different GameContext that has reached state 1, not the old map.
		Phone.waitFor(() -> Phone.current() instanceof GameContext && Phone.current() != map
				&& ((GameContext) Phone.current()).getState() == 1);
		GameContext restarted = (GameContext) Phone.current();
		// A new settings object shows the values came back from the store, not from memory.
		assertNotSame(map.getSettings().settings, restarted.getSettings().settings);
		assertEquals(2, restarted.getSettings().viewsScreen.selectedView);
		assertFalse(restarted.getSettings().layersScreen.isLayerEnabled(4));
		assertTrue(restarted.getSettings().layersScreen.isLayerEnabled(3));
		assertTrue(restarted.getSettings().searchScreen.searchEverywhere);
		assertEquals(zoom, restarted.getScene().zoom, 0.0001F);
		float[] again = Phone.centre(restarted);
		assertEquals(centre[0], again[0], 0.01F);
		assertEquals(centre[1], again[1], 0.01F);
	}
}
