/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 * Nothing is drawn, so the texture and polygon mode are not kept.
 */
package javax.microedition.m3g;

public class Appearance {

	public void setTexture(int unit, Texture2D texture) {
	}

	public void setPolygonMode(PolygonMode polygonMode) {
	}
}
