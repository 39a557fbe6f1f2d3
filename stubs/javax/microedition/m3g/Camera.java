/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 * A perspective camera looking down its own -Z axis.
 */
package javax.microedition.m3g;

public class Camera extends Node {

	float fovy;
	float aspectRatio;

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
	}
}
