/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 * World.pick fills in the texture coordinates of the hit.
 */
package javax.microedition.m3g;

public class RayIntersection {

	float s;
	float t;

	public float getTextureS(int index) {
		return s;
	}

	public float getTextureT(int index) {
		return t;
	}
}
