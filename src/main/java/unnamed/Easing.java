package unnamed;

/**
 * Easing curve from 0 to 1.
 */
public final class Easing {

	private Easing() {
	}

	/**
	 * t raised to power, so the value starts slowly and ends fast; t is clamped to 0..1 and power
	 * is taken as a whole number, since CLDC has no Math.pow.
	 */
	public static double ease(float t, double power) {
		double base = Math.max(0.0F, Math.min(1.0F, t));
		double result = 1.0;
		for (int i = 0; i < (int) power; i++) {
			result *= base;
		}
		return result;
	}
}
