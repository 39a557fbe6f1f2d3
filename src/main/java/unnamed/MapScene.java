package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * The map's 3-D scene: the globe of radius 1 at the origin, and a camera on the +Z axis looking at
 * its centre from the distance zoom, in globe radii.
 */
public final class MapScene {

	/**
	 * Vertical field of view in degrees. Narrow enough that the 5x5 viewport samples of
	 * GameContext.enterMap lie less than one 15-degree cell apart at the starting distance.
	 */
	private static final float FOVY = 15.0F;
	private static final float MAX_ZOOM = 10.0F;

	GameContext context;
	World world;
	GlobeModel globe;
	private Camera camera;
	private Background background;

	/**
	 * Camera distance from the globe's centre; GameContext.zoomLevels are thresholds of it.
	 */
	float zoom;
	/**
	 * The closest allowed distance, just under the last zoom level.
	 */
	float minZoom = 1.1F;
	/**
	 * Key rotation in degrees per unit of key speed; smaller when closer.
	 */
	float panStep;

	public MapScene(GameContext context) {
		this.context = context;
		globe = new GlobeModel(context);
		world = new World();
		camera = new Camera();
		background = new Background();
		world.addChild(camera);
		world.setActiveCamera(camera);
		world.setBackground(background);
		world.addChild(globe.getSphereMesh());
		resize(context.getWidth(), context.getHeight());
		setZoom(context.getSettings().settings.getFloat(WorldAtlasMIDlet.getStrBundle().getString("KEY_ALTITUDE"), 4.0F));
	}

	/**
	 * Day background.
	 */
	public void applyDefaultView() {
		background.setColor(0x0B2545);
	}

	/**
	 * Night background.
	 */
	public void applyAlternateView() {
		background.setColor(0x000000);
	}

	public void resize(int width, int height) {
		camera.setPerspective(FOVY, (float) width / height, 0.01F, 20.0F);
	}

	/**
	 * Kept in minZoom..10.
	 */
	public void setZoom(float z) {
		zoom = Math.max(minZoom, Math.min(MAX_ZOOM, z));
		camera.setTranslation(0.0F, 0.0F, zoom);
		panStep = 0.12F * (zoom - 1.0F);
	}

	/**
	 * Changes the distance by a share of the height above the globe; a positive d moves away.
	 */
	public void zoomBy(float d) {
		setZoom(zoom + 0.01F * d * (zoom - 1.0F));
	}

	public void rotateBy(float angle, Vector3 axis) {
		globe.rotateAboutAxis(angle, axis);
	}

	/**
	 * The point of the unit globe, in the globe's own coordinates, under pixel (x, y); null off the
	 * globe.
	 */
	public Vector3 pickGlobePoint(int x, int y) {
		float tan = (float) Math.tan(Math.toRadians(FOVY / 2.0F));
		float w = context.getWidth();
		float h = context.getHeight();
		// The ray from the camera (0, 0, zoom) through the pixel, as World.pick casts it.
		float dx = (2.0F * x / w - 1.0F) * tan * w / h;
		float dy = (1.0F - 2.0F * y / h) * tan;
		float dz = -1.0F;
		// |o + t d| = 1 with o = (0, 0, zoom): a t^2 + 2 b t + c = 0.
		float a = dx * dx + dy * dy + dz * dz;
		float b = zoom * dz;
		float c = zoom * zoom - 1.0F;
		float disc = b * b - a * c;
		if (disc < 0.0F) {
			return null;
		}
		float t = (-b - (float) Math.sqrt(disc)) / a;
		float px = t * dx;
		float py = t * dy;
		float pz = zoom + t * dz;
		// The globe's transform is a rotation, so its transpose takes the point back.
		float[] m = globeMatrix();
		return new Vector3(m[0] * px + m[4] * py + m[8] * pz, m[1] * px + m[5] * py + m[9] * pz, m[2] * px + m[6] * py + m[10] * pz);
	}

	/**
	 * The pixel of a point in scene coordinates, such as GlobeModel.projectPoint gives; (-1, -1) for
	 * a point on the far side of the globe.
	 */
	public void toScreen(float[] point, int[] xy) {
		float depth = zoom - point[2];
		float squared = point[0] * point[0] + point[1] * point[1] + point[2] * point[2];
		// Hidden unless the camera sees the point from outside its tangent plane.
		if (point[2] * zoom < squared || depth <= 0.0F) {
			xy[0] = -1;
			xy[1] = -1;
			return;
		}
		float tan = (float) Math.tan(Math.toRadians(FOVY / 2.0F));
		float w = context.getWidth();
		float h = context.getHeight();
		xy[0] = (int) ((point[0] / (depth * tan * w / h) + 1.0F) * w / 2.0F);
		xy[1] = (int) ((1.0F - point[1] / (depth * tan)) * h / 2.0F);
	}

	private float[] globeMatrix() {
		Transform t = new Transform();
		globe.applyTo(t);
		float[] m = new float[16];
		t.get(m);
		return m;
	}
}
