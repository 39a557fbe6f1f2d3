package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Country flags by country code, each loaded once from /flag_CODE.png.
 */
public final class FlagCache {

	private static FlagCache instance;
	private Hashtable flags = new Hashtable();

	private FlagCache() {
	}

	public static FlagCache getInstance() {
		if (instance == null) {
			instance = new FlagCache();
		}
		return instance;
	}

	/**
	 * null when the country has no flag image.
	 */
	public Image get(Short code) {
		Image flag = (Image) flags.get(code);
		if (flag == null) {
			try {
				flag = Image.createImage("/flag_" + code + ".png");
				flags.put(code, flag);
			} catch (IOException e) {
			}
		}
		return flag;
	}
}
