/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 */
package javax.microedition.m3g;

public class PolygonMode {

	public static final int SHADE_SMOOTH = 165;

	public void setShading(int mode) {
	}
}
