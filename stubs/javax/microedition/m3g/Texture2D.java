/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 * Nothing is drawn, so the settings are not kept.
 */
package javax.microedition.m3g;

public class Texture2D {

	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_LINEAR = 209;
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_REPLACE = 228;
	public static final int WRAP_CLAMP = 240;

	public Texture2D(Image2D image) {
	}

	public void setBlending(int func) {
	}

	public void setWrapping(int wrapS, int wrapT) {
	}

	public void setFiltering(int levelFilter, int imageFilter) {
	}
}
