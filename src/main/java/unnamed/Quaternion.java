package unnamed;

/**
 * Rotation quaternion a + bi + cj + dk; a is the scalar part.
 */
public final class Quaternion {

	public float a;
	public float b;
	public float c;
	public float d;

	/**
	 * The identity rotation.
	 */
	public Quaternion() {
		a = 1.0F;
	}

	/**
	 * From x, y, z, w: the order in which GlobeModel.saveTo stores it.
	 */
	public Quaternion(float[] xyzw) {
		b = xyzw[0];
		c = xyzw[1];
		d = xyzw[2];
		a = xyzw[3];
	}

	public Quaternion(Quaternion q) {
		set(q);
	}

	public void set(Quaternion q) {
		a = q.a;
		b = q.b;
		c = q.c;
		d = q.d;
	}

	/**
	 * Sets this to p * q; either may be this.
	 */
	public void multiply(Quaternion p, Quaternion q) {
		float na = p.a * q.a - p.b * q.b - p.c * q.c - p.d * q.d;
		float nb = p.a * q.b + p.b * q.a + p.c * q.d - p.d * q.c;
		float nc = p.a * q.c - p.b * q.d + p.c * q.a + p.d * q.b;
		float nd = p.a * q.d + p.b * q.c - p.c * q.b + p.d * q.a;
		a = na;
		b = nb;
		c = nc;
		d = nd;
	}

	public void normalize() {
		float length = (float) Math.sqrt(a * a + b * b + c * c + d * d);
		a /= length;
		b /= length;
		c /= length;
		d /= length;
	}

	/**
	 * Composes a rotation by angle radians about axis: q is pre-multiplied by the quaternion of the
	 * negated angle.
	 */
	public static void rotate(Quaternion q, float angle, Vector3 axis) {
		q.multiply(axis.toRotationQuaternion(angle), q);
		q.normalize();
	}
}
