/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 */
package javax.microedition.m3g;

public class VertexBuffer {

	VertexArray positions;
	float positionScale;
	float[] positionBias;
	VertexArray texCoords;
	float texCoordScale;
	float[] texCoordBias;

	public void setPositions(VertexArray array, float scale, float[] bias) {
		positions = array;
		positionScale = scale;
		positionBias = bias;
	}

	public void setNormals(VertexArray array) {
	}

	public void setTexCoords(int unit, VertexArray array, float scale, float[] bias) {
		if (unit == 0) {
			texCoords = array;
			texCoordScale = scale;
			texCoordBias = bias;
		}
	}
}
