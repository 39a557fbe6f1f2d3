package unnamed;

/**
 * A key ramp, whose speed rises from 0 to maxSpeed while the key is held, and a timed animation
 * with its start and end orientation.
 */
public final class FlagSet {

	// Key ramp.
	public boolean active;
	private float maxSpeed;

	// Timed animation.
	public boolean running;
	public long startTime;
	public long duration;
	public Quaternion fromQuat;
	public Quaternion toQuat;
	public Quaternion current = new Quaternion();

	public void start(long millis, float maxSpeed) {
		this.maxSpeed = maxSpeed;
		active = true;
		startTime = System.currentTimeMillis();
		duration = millis;
	}

	public void stop() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public float getSpeed() {
		return maxSpeed * Math.min(1.0F, (float) (System.currentTimeMillis() - startTime) / duration);
	}

	public void start(long millis) {
		duration = millis;
		reset();
	}

	/**
	 * Restarts the animation from now.
	 */
	public void reset() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void finish() {
		running = false;
	}

	/**
	 * The eased fraction of the time gone, 0..1, slow at both ends; reaching 1 ends the animation.
	 */
	public float eased() {
		float t = (float) (System.currentTimeMillis() - startTime) / duration;
		if (t >= 1.0F) {
			running = false;
			return 1.0F;
		}
		return t * t * (3.0F - 2.0F * t);
	}
}
