/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 */
package javax.microedition.m3g;

public class Mesh extends Node {

	final VertexBuffer vertices;
	final TriangleStripArray triangles;
	private final Appearance appearance;

	public Mesh(VertexBuffer vertices, TriangleStripArray triangles, Appearance appearance) {
		this.vertices = vertices;
		this.triangles = triangles;
		this.appearance = appearance;
	}

	public Appearance getAppearance(int index) {
		return appearance;
	}
}
