/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 * Holds the node's translation and transform; World.pick reads them.
 */
package javax.microedition.m3g;

public abstract class Node {

	private float tx, ty, tz;
	private final Transform transform = new Transform();

	public void setTranslation(float x, float y, float z) {
		tx = x;
		ty = y;
		tz = z;
	}

	public void setTransform(Transform t) {
		float[] m = new float[16];
		t.get(m);
		transform.set(m);
	}

	/** Applies the composite transform, translation after transform, to 4-vectors in place. */
	void toParent(float[] v) {
		transform.transform(v);
		for (int i = 0; i + 3 < v.length; i += 4) {
			v[i] += tx * v[i + 3];
			v[i + 1] += ty * v[i + 3];
			v[i + 2] += tz * v[i + 3];
		}
	}
}
