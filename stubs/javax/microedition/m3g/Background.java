/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 */
package javax.microedition.m3g;

public class Background {

	int color;

	public void setColor(int argb) {
		color = argb;
	}
}
