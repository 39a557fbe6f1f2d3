package unnamed;

/**
 * Math that CLDC 1.1 lacks.
 */
public final class MathUtil {

	private static final double SQRT3 = 1.7320508075688772;

	private MathUtil() {
	}

	/**
	 * atan2: the angle in radians, -PI..PI, of the point (x, y).
	 */
	public static double angleOf(double y, double x) {
		if (x > 0.0) {
			return atan(y / x);
		}
		if (x < 0.0) {
			return y >= 0.0 ? atan(y / x) + Math.PI : atan(y / x) - Math.PI;
		}
		return y > 0.0 ? Math.PI / 2 : y < 0.0 ? -Math.PI / 2 : 0.0;
	}

	/**
	 * Reduced to |t| <= tan(PI/12), where five terms of the series are exact to about 1e-8.
	 */
	private static double atan(double t) {
		if (t < 0.0) {
			return -atan(-t);
		}
		if (t > 1.0) {
			return Math.PI / 2 - atan(1.0 / t);
		}
		if (t > 0.2679491924311227) {
			return Math.PI / 6 + atan((t * SQRT3 - 1.0) / (SQRT3 + t));
		}
		double t2 = t * t;
		return t * (1.0 - t2 * (1.0 / 3 - t2 * (1.0 / 5 - t2 * (1.0 / 7 - t2 / 9))));
	}
}
