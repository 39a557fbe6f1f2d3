/*
 * Entry point of the application. On each start it loads the string bundle, creates the single
 * screen controller if there is none yet, shows its splash and makes it current. The running
 * instance, its display and the strings are then reachable through static accessors.
 */
package com.garlaro.worldatlas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppInit;
import unnamed.GameContext;
import unnamed.TextBundle;

public class WorldAtlasMIDlet extends MIDlet {

	private GameContext screenController;
	private static TextBundle strBundle;
	private static MIDlet midlet;

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
		if (screenController != null)
			screenController.pause();
	}

	protected void startApp() {
		AppInit.init(this);
		midlet = this;
		strBundle = new TextBundle("str", "");
		// Kept across pause and resume, so a restart reuses the same controller.
		if (screenController == null)
			screenController = new GameContext();
		screenController.showSplash();
		Display.getDisplay(this).setCurrent(screenController);
	}

	public static Display getDisplay() {
		return Display.getDisplay(midlet);
	}

	public static MIDlet getMidlet() {
		return midlet;
	}

	public static TextBundle getStrBundle() {
		return strBundle;
	}
}
