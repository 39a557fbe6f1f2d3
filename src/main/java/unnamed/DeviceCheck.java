package unnamed;

/**
 * Facts about the device, gathered by AppInit: touch support, the key codes of the left and right
 * soft keys, and the screen's layout.
 */
public final class DeviceCheck {

	static boolean touchScreen;
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;
	private static int width;
	private static int height;

	private DeviceCheck() {
	}

	public static boolean hasTouchScreen() {
		return touchScreen;
	}

	public static int getLeftSoftKey() {
		return LEFT_SOFT_KEY;
	}

	public static int getRightSoftKey() {
		return RIGHT_SOFT_KEY;
	}

	public static void setScreenSize(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * 1 for a portrait screen, whose soft keys sit in the bottom corners; 2 for a landscape one,
	 * whose keys stand on the right edge.
	 */
	public static int getLayout() {
		return height >= width ? 1 : 2;
	}
}
