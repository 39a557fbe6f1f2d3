/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 * A real 4x4 matrix, row-major, acting on column vectors.
 */
package javax.microedition.m3g;

public class Transform {

	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
		}
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	/** this = this * other. */
	public void postMultiply(Transform other) {
		float[] r = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0.0f;
				for (int k = 0; k < 4; k++) {
					sum += m[row * 4 + k] * other.m[k * 4 + col];
				}
				r[row * 4 + col] = sum;
			}
		}
		System.arraycopy(r, 0, m, 0, 16);
	}

	/** this = this * R(q); the quaternion is normalized first. */
	public void postRotateQuat(float qx, float qy, float qz, float qw) {
		float len = (float) Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
		if (len == 0.0f) {
			throw new IllegalArgumentException();
		}
		qx /= len;
		qy /= len;
		qz /= len;
		qw /= len;
		Transform r = new Transform();
		r.m[0] = 1 - 2 * (qy * qy + qz * qz);
		r.m[1] = 2 * (qx * qy - qz * qw);
		r.m[2] = 2 * (qx * qz + qy * qw);
		r.m[4] = 2 * (qx * qy + qz * qw);
		r.m[5] = 1 - 2 * (qx * qx + qz * qz);
		r.m[6] = 2 * (qy * qz - qx * qw);
		r.m[8] = 2 * (qx * qz - qy * qw);
		r.m[9] = 2 * (qy * qz + qx * qw);
		r.m[10] = 1 - 2 * (qx * qx + qy * qy);
		postMultiply(r);
	}

	/** Multiplies each 4-vector of the array by this matrix, in place. */
	public void transform(float[] vectors) {
		for (int v = 0; v + 3 < vectors.length; v += 4) {
			float x = vectors[v], y = vectors[v + 1], z = vectors[v + 2], w = vectors[v + 3];
			for (int row = 0; row < 4; row++) {
				vectors[v + row] = m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z + m[row * 4 + 3] * w;
			}
		}
	}
}
