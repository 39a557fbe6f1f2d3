/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 * Holds 16-bit components only, the kind the program uses.
 */
package javax.microedition.m3g;

public class VertexArray {

	final int components;
	final short[] values;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		components = numComponents;
		values = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] source) {
		System.arraycopy(source, 0, values, firstVertex * components, numVertices * components);
	}
}
