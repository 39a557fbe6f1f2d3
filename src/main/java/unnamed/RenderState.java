package unnamed;

/**
 * Key state of the map canvas: a speed ramp for each key that moves the globe while held, and the
 * number and fire keys seen since the last frame. The fields are package-visible, so other classes
 * in the package set them directly.
 */
public final class RenderState {

	GameContext canvas;
	MapScene    scene;
	
	FlagSet leftRamp  = new FlagSet();
	FlagSet rightRamp = new FlagSet();
	FlagSet upRamp    = new FlagSet();
	FlagSet downRamp  = new FlagSet();
	FlagSet key1Ramp  = new FlagSet();
	FlagSet key3Ramp  = new FlagSet();
	FlagSet key9Ramp  = new FlagSet();
	FlagSet key7Ramp  = new FlagSet();

	boolean firePressed;
	boolean key1Held;
	boolean key3Held;
	boolean key0Pressed;
	boolean key7Held;
	boolean key9Held;

	public RenderState( GameContext p_canvas ) {
		canvas = p_canvas;
	}
}
