package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Gathers the device facts that DeviceCheck hands out. The soft keys keep the -6 and -7 codes
 * that most phones, and MicroEmulator, send.
 */
public final class AppInit {

	private AppInit() {
	}

	public static void init(MIDlet midlet) {
		Canvas probe = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		DeviceCheck.touchScreen = probe.hasPointerEvents();
	}
}
