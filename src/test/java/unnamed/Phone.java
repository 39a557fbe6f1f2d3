package unnamed;

import static org.junit.Assert.fail;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in a headless MicroEmulator, once per test JVM, and plays the user: keys,
 * taps and commands go in through the emulator's display, as the phone delivers them.
 */
final class Phone {

	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	private static GameContext map;

	/** The map, once the MIDlet has started and loaded its data. */
	static synchronized GameContext start() {
		if (map == null) {
			Headless.main(new String[] { "--appclassloader", "system", WorldAtlasMIDlet.class.getName(),
					"--propertiesjad", "target/classes/META-INF/MANIFEST.MF" });
			waitFor(() -> current() instanceof GameContext && ((GameContext) current()).getState() == 1);
			map = (GameContext) current();
			waitForMap();
		}
		return map;
	}

	/** The map back at the starting view, as Reset position leaves it. */
	static GameContext freshView() {
		start();
		WorldAtlasMIDlet.getDisplay().setCurrent(map);
		map.enterMap(false);
		map.getScene().globe.reset();
		map.getScene().setZoom(4.0F);
		map.refreshPicks();
		waitForMap();
		return map;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return WorldAtlasMIDlet.getDisplay() == null ? null : WorldAtlasMIDlet.getDisplay().getCurrent();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			pause(20);
		}
	}

	/** Waits until the map is idle in state 1 with its labels laid out. */
	static void waitForMap() {
		waitFor(() -> current() == map && map.getState() == 1 && map.getLocationPanel().layoutDone);
		pause(100);
	}

	/** Waits until the display has handled the events queued so far. */
	static void settle() {
		for (int round = 0; round < 2; round++) {
			boolean[] done = new boolean[1];
			WorldAtlasMIDlet.getDisplay().callSerially(() -> done[0] = true);
			waitFor(() -> done[0]);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void key(int code) {
		display().keyPressed(code);
		pause(50);
		display().keyReleased(code);
		settle();
	}

	/** Holds a key down for the given time, so the run loop sees it in the key states. */
	static void hold(int code, long millis) {
		display().keyPressed(code);
		pause(millis);
		display().keyReleased(code);
	}

	static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
	}

	/** The command of the current screen that has this label. */
	static Command command(String label) {
		Vector commands = (Vector) call(current(), Displayable.class, "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
				return (Command) commands.elementAt(i);
			}
		}
		throw new AssertionError("no command " + label + " on " + current().getTitle());
	}

	/** Presses a command of the current screen, and waits for the next screen. */
	static void press(String label) {
		Displayable screen = current();
		display().commandAction(command(label), screen);
		waitFor(() -> current() != screen);
	}

	static Object field(Object owner, String name) {
		try {
			Class type = owner instanceof Item ? Item.class : owner.getClass();
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Object call(Object owner, Class type, String name) {
		try {
			Method m = type.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Chooses a row of the current implicit list, and waits for the next screen. */
	static void choose(int index) {
		List list = (List) current();
		list.setSelectedIndex(index, true);
		display().commandAction(List.SELECT_COMMAND, list);
		waitFor(() -> current() != list);
	}

	/** The scene point at the screen centre, as latitude and longitude in degrees. */
	static float[] centre(GameContext map) {
		Vector3 p = map.getScene().pickGlobePoint(map.getWidth() / 2, map.getHeight() / 2);
		return latLon(p);
	}

	/** Inverts GlobeModel.computeGridVertex for a unit point. */
	static float[] latLon(Vector3 p) {
		float lat = (float) Math.toDegrees(Math.asin(p.y));
		float lon = (float) Math.toDegrees(Math.atan2(p.x, p.z)) + 90.0F;
		return new float[] { lat, lon > 180.0F ? lon - 360.0F : lon };
	}

	static ScreenMarker marker(GameContext map, String name) {
		ScreenMarker[] markers = map.getLocationPanel().markers;
		for (int i = 0; markers != null && i < markers.length && markers[i] != null; i++) {
			if (markers[i].feature.name.equals(name)) {
				return markers[i];
			}
		}
		return null;
	}
}
