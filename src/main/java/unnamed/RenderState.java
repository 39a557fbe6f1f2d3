package unnamed;

/**
 * Per-canvas drawing state: a flag set and a show switch for each layer. The fields are
 * package-visible, so other classes in the package set them directly.
 */
public final class RenderState {

	GameContext canvas;
	MapScene    mapState;
	
	FlagSet countryFlags = new FlagSet();
	FlagSet cityFlags    = new FlagSet();
	FlagSet capitalFlags = new FlagSet();
	FlagSet lakeFlags    = new FlagSet();
	FlagSet seaFlags     = new FlagSet();
	FlagSet mountFlags   = new FlagSet();
	FlagSet riverFlags   = new FlagSet();
	FlagSet capeFlags    = new FlagSet();

	boolean showCountries;
	boolean showCities;
	boolean showCapitals;
	boolean showLakes;
	boolean showSeas;
	boolean showMounts;

	public RenderState( GameContext p_canvas ) {
		canvas = p_canvas;
	}
}
