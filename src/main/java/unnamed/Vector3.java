package unnamed;

/**
 * A 3-D vector, used as a rotation axis and as a point on the unit globe.
 */
public final class Vector3 {

	public float x;
	public float y;
	public float z;

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Vector3 cross(Vector3 a, Vector3 b) {
		return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	/**
	 * Radians, 0..PI.
	 */
	public static float angleBetween(Vector3 a, Vector3 b) {
		Vector3 c = cross(a, b);
		float sin = (float) Math.sqrt(c.x * c.x + c.y * c.y + c.z * c.z);
		return (float) MathUtil.angleOf(sin, a.x * b.x + a.y * b.y + a.z * b.z);
	}

	/**
	 * The quaternion of the negated angle about this axis, the form in which GlobeModel composes
	 * its rotations.
	 */
	public Quaternion toRotationQuaternion(float angle) {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		float sin = (float) Math.sin(-angle / 2.0F) / length;
		Quaternion q = new Quaternion();
		q.a = (float) Math.cos(-angle / 2.0F);
		q.b = x * sin;
		q.c = y * sin;
		q.d = z * sin;
		return q;
	}
}
