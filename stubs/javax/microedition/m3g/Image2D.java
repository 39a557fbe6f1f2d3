/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 */
package javax.microedition.m3g;

public class Image2D {

	public static final int RGB = 99;

	public Image2D(int format, Object image) {
	}
}
