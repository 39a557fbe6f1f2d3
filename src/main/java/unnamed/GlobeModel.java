/*
 * Builds a textured unit sphere for M3G and keeps its orientation as a quaternion mirrored into a
 * Transform that is set on the mesh. The constructor loads a texture sized to the device's maximum
 * texture dimension, builds the mesh, and either restores the matrix and quaternion that saveTo
 * wrote into RecordSettings or applies the default rotation. Each rotate call updates the
 * quaternion, rebuilds the transform and reapplies it to the mesh, and projectPoint maps a
 * latitude and longitude onto the tessellated sphere through that same transform. Texture swaps
 * replace the texture on the existing appearance and request a redraw.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class GlobeModel {
	
	private GameContext game;
	
	private Mesh sphereMesh;
	private Transform transform;
	
	private Quaternion quaternion;
	
	public static final Vector3 AXIS_Y = new Vector3(0, 1, 0);
	public static final Vector3 AXIS_X = new Vector3(1, 0, 0);
	private static Vector3 AXIS_Z = new Vector3(0, 0, 1);
	
	/**
	 * Stays 0 when Graphics3D reports no maxTextureDimension, which selects the 256 texture.
	 */
	private int maxTextureSize;
	
	public GlobeModel(GameContext context) {
		game = context;
		
		RecordSettings store = context.getSettings().settings;
		final float[] savedMatrix = store.getFloatArray(WorldAtlasMIDlet.getStrBundle().getString("KEY_TRANSFORM_ARRAY"), null);
		final float[] savedQuaternion = store.getFloatArray(WorldAtlasMIDlet.getStrBundle().getString("KEY_QUATERNION_ARRAY"), null);
		
		Image image = null;

		final Appearance sphereAppearance = new Appearance();
		Integer maxDimension;
		if ((maxDimension = (Integer) Graphics3D.getProperties().get("maxTextureDimension")) != null) {
			maxTextureSize = maxDimension.intValue();
		}
		
		String prefix;
		// View 2 selects the night textures; any other value uses the level0 ones.
		switch (context.getSettings().viewsScreen.selectedView) {
			case 1:
			default:
				prefix = "level0_";
				break;
			case 2:
				prefix = "night_";
				break;
		}
		
		try {
			// texture resolution follows the maximum texture dimension
			if (maxTextureSize < 512) {
				image = Image.createImage("/" + prefix + "256" + ".jpg");
			} else if (maxTextureSize < 1024) {
				image = Image.createImage("/" + prefix + "512" + ".jpg");
			} else {
				image = Image.createImage("/" + prefix + "1024" + ".jpg");
			}
		} catch (IOException ex) {
			// If the chosen size fails to load, the 512 image is tried; if that fails too, image
			// is still null when Image2D is built.
			try {
				image = Image.createImage("/" + prefix + "512" + ".jpg");
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}
		
		final Texture2D dayTex = new Texture2D(new Image2D(Image2D.RGB, image));
		dayTex.setBlending(Texture2D.FUNC_REPLACE);
        dayTex.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
        dayTex.setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_LINEAR);
        sphereAppearance.setTexture(0, dayTex);
		
		// 32 segments around the axis and 15 rings from pole to pole.
		sphereMesh = createSphereMesh(32, 15, sphereAppearance);
		transform = new Transform();
		
		// Both arrays must be present; the saved matrix is applied as it is rather than rebuilt
		// from the quaternion.
		if (savedMatrix != null && savedQuaternion != null) {
			transform.set(savedMatrix);
			sphereMesh.setTransform(transform);
			quaternion = new Quaternion(savedQuaternion);
		} else {
			quaternion = new Quaternion();
			setInitialView();
		}
	}
	
	/**
	 * The rotations compose on the quaternion, so swapping their order gives a different starting
	 * view.
	 */
	private void setInitialView() {
		rotateAboutY(-90);
		rotateAboutX(-30);
	}
	
	public final void useDayTexture() {
		game.getScene().applyDefaultView();
		loadTexture("level0_");
	}
	
	public final void useNightTexture() {
		game.getScene().applyAlternateView();
		loadTexture("night_");
	}
	
	/**
	 * Chooses the image size the same way as the constructor, replaces texture unit 0 on the
	 * existing appearance and asks the game to redraw.
	 */
	private void loadTexture(String prefix) {
		Image image = null;

		try {
			// texture resolution follows the maximum texture dimension
			if (maxTextureSize < 512) {
				image = Image.createImage("/" + prefix + "256" + ".jpg");
			} else if (maxTextureSize < 1024) {
				image = Image.createImage("/" + prefix + "512" + ".jpg");
			} else {
				image = Image.createImage("/" + prefix + "1024" + ".jpg");
			}
		} catch (IOException ex) {
			try {
				image = Image.createImage("/" + prefix + "512" + ".jpg");
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}

		final Texture2D dayTex = new Texture2D(new Image2D(Image2D.RGB, image));
		dayTex.setBlending(Texture2D.FUNC_REPLACE);
        dayTex.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
        dayTex.setFiltering(Texture2D.FILTER_LINEAR, Texture2D.FILTER_LINEAR);
		sphereMesh.getAppearance(0).setTexture(0, dayTex);
		game.resetRedraw();
	}
	
	// scratch buffers reused by computeGridVertex
	
	private float[] vertexTopLeft = new float[4];
	private float[] vertexTopRight = new float[4];
	private float[] vertexBottomLeft = new float[4];
	private float[] vertexBottomRight = new float[4];
	
	/**
	 * Points interpolated inside one grid cell; all eight arrays are overwritten by each
	 * computeGridVertex call, so their contents last only until the next call.
	 */
	private float[] edgeLeft = new float[4];
	private float[] edgeRight = new float[4];
	private float[] edgeBottom = new float[4];
	private float[] edgeTop = new float[4];
	
	/**
	 * v needs at least four entries: computeGridVertex sets v[3] to 1 so the transform's
	 * translation applies.
	 */
	public final void projectPoint(float r, float s, float[] v, float step) {
		computeGridVertex(r, s, v, step);
		transform.transform(v);
	}

	// maps a latitude/longitude onto the grid cell of the tessellated sphere
	public final void computeGridVertex(float r, float s, float[] out, float step) {
		// theta is the angle from the top pole and phi is wrapped into 0 to 360; the row index
		// rounds to the nearest cell, the column index truncates. For r = 30, s = 45, step = 10:
		// theta 60, phi 315, row 6, column 31, so thetaCell is 60 and phiCell 310.
		final float theta = 90.0f - r;
		float phi = s - 90.0f;
		if (phi < 0.0f) {
			phi += 360.0f;
		}
		final int rowIdx = (int) (theta / step + 0.5f);
		final int colIdx = (int) (phi / step);
		final float thetaCell = rowIdx * step;
		final float phiCell = colIdx * step;
		final float thetaRad = thetaCell * 0.017453292f;
		final float phiRad = phiCell * 0.017453292f;
		final float stepRad = 0.017453292f * step;
		sphericalToCartesian(thetaRad, phiRad, vertexTopLeft);
		sphericalToCartesian(thetaRad, phiRad + stepRad, vertexTopRight);
		sphericalToCartesian(thetaRad + stepRad, phiRad, vertexBottomLeft);
		sphericalToCartesian(thetaRad + stepRad, phiRad + stepRad, vertexBottomRight);
		// Fractions of the way across the cell; in the example tTop is 0 and uRight is 0.5.
		final float tTop = (theta - thetaCell) / step;
		final float uRight = (phi - phiCell) / step;
		// edgeLeft and edgeTop sit at uRight along the cell's top and bottom sides, edgeRight and
		// edgeBottom at tTop along its left and right sides.
		lerpVector(uRight, vertexTopLeft, vertexTopRight, edgeLeft);
		lerpVector(uRight, vertexBottomLeft, vertexBottomRight, edgeTop);
		lerpVector(tTop, vertexTopLeft, vertexBottomLeft, edgeRight);
		lerpVector(tTop, vertexTopRight, vertexBottomRight, edgeBottom);

		final float[] edgeA = edgeLeft;
		final float[] edgeB = edgeRight;
		final float[] edgeC = edgeTop;
		final float[] edgeD = edgeBottom;
		final float[] result = out;
		
		float[] dir1 = new float[3];
		float[] dir2 = new float[3];
		float[] dir3 = new float[3];

		// The result is the point on the line from edgeA along dir3 that is closest to the line
		// from edgeB along dir2, using dir1 = edgeA - edgeB. In the example tTop = 0 places edgeA
		// on the second line, so tParam is 0 and the result is edgeA, the midpoint of the top
		// side.
		dir1[0] = edgeA[0] - edgeB[0];
		dir1[1] = edgeA[1] - edgeB[1];
		dir1[2] = edgeA[2] - edgeB[2];

		dir2[0] = edgeD[0] - edgeB[0];
		dir2[1] = edgeD[1] - edgeB[1];
		dir2[2] = edgeD[2] - edgeB[2];
		// If either direction or the denominator is near zero, only out[3] is set and out[0..2]
		// keep what the caller passed in.
		if (Math.abs(dir2[0]) < 1.0E-7f && Math.abs(dir2[1]) < 1.0E-7f && Math.abs(dir2[2]) < 1.0E-7f) {
			out[3] = 1.0F;
			return;
		}

		dir3[0] = edgeC[0] - edgeA[0];
		dir3[1] = edgeC[1] - edgeA[1];
		dir3[2] = edgeC[2] - edgeA[2];
		if (Math.abs(dir3[0]) < 1.0E-7f && Math.abs(dir3[1]) < 1.0E-7f && Math.abs(dir3[2]) < 1.0E-7f) {
			out[3] = 1.0F;
			return;
		}

		final float d12 = dir1[0] * dir2[0] + dir1[1] * dir2[1] + dir1[2] * dir2[2];
		final float d23 = dir2[0] * dir3[0] + dir2[1] * dir3[1] + dir2[2] * dir3[2];
		final float d13 = dir1[0] * dir3[0] + dir1[1] * dir3[1] + dir1[2] * dir3[2];
		final float d22 = dir2[0] * dir2[0] + dir2[1] * dir2[1] + dir2[2] * dir2[2];
		final float d33 = dir3[0] * dir3[0] + dir3[1] * dir3[1] + dir3[2] * dir3[2];

		final float denom = d33 * d22 - d23 * d23;
		if (Math.abs(denom) < 1.0E-7F) {
			out[3] = 1.0F;
			return;
		}

		final float tParam = (d12 * d23 - d13 * d22) / denom;

		result[0] = edgeA[0] + tParam * dir3[0];
		result[1] = edgeA[1] + tParam * dir3[1];
		result[2] = edgeA[2] + tParam * dir3[2];
		out[3] = 1.0F;
	}

	/**
	 * Interpolates only x, y and z; the fourth entry is left untouched.
	 */
	private static void lerpVector(float t, float[] a, float[] b, float[] out) {
		for (int i = 0; i < 3; ++i) {
			out[i] = a[i] + t * (b[i] - a[i]);
		}
	}

	private void sphericalToCartesian(float theta, float phi, float[] out) {
		// With detailLevel above 0, points lie at radius 1.007, just outside the unit mesh; theta
		// is measured from +Y.
		final float radius = 1.0f + (game.getTileLoader().detailLevel > 0 ? 0.007f : 0.0f);
		out[0] = (float) (radius * Math.sin(theta) * Math.sin(phi));
		out[1] = (float) (radius * Math.cos(theta));
		out[2] = (float) (radius * Math.sin(theta) * Math.cos(phi));
	}
	
	/**
	 * Vertices go column by column, segments + 1 columns of rings vertices each, and the last
	 * column repeats the first at 2π so texture u can reach 1 at the seam. Positions are stored as
	 * shorts times 32767 and scaled back by 1/32767 in setPositions. rings must be at least 2 for
	 * the ring spacing.
	 */
	private static Mesh createSphereMesh(int segments, int rings, Appearance ap) {
		int numVertices = (segments + 1) * rings;
		final short[] vertices = new short[numVertices * 3];
		
		for (int i = 0; i <= segments; ++i) {
			double az = i * (6.283185307179586 / segments);
			double vCos = Math.cos(az);
			double vSin = Math.sin(az);
			for (int j = 0; j < rings; ++j) {
				double ht = j * (3.141592653589793 / (rings - 1));
				double vSinH = Math.sin(ht);
				double vCosH = Math.cos(ht);
				double x = vCos * vSinH;
				double y = vCosH;
				double z = -vSin * vSinH;
				int startIdx = 3 * ((i * rings) + j);
				vertices[startIdx] = (short)(x * 32767.0);
                vertices[startIdx + 1] = (short)(y * 32767.0);
                vertices[startIdx + 2] = (short)(z * 32767.0);
			}
		}
		
		final VertexBuffer vertexBuffer = new VertexBuffer();
				
		final VertexArray vertexArray = new VertexArray((vertices.length / 3), 3, 2);
		vertexArray.set(0, (vertices.length / 3), vertices);
		vertexBuffer.setPositions(vertexArray, 1.0f / 32767.0f, null);
		
		//create triangle strip indices
		final int[] indices = new int[2 * (segments * rings)];
		for (int i = 0; i < segments; ++i) {
            final int base = 2 * i * rings;
            final int stripBase = i * rings;
            for (int j = 0; j < rings; ++j) {
                indices[base + 2 * j] = stripBase + rings + j;
                indices[base + 2 * j + 1] = stripBase + j;
            }
        }
		int[] stripLengths = new int[segments];
		for (int i = 0; i < stripLengths.length; ++i) {
			stripLengths[i] = 2 * rings;
		}
		
		TriangleStripArray sphereIndices = new TriangleStripArray(indices, stripLengths);
		
		// Positions double as normals, since on a unit sphere at the origin each position is its
		// outward direction.
		vertexBuffer.setNormals(vertexArray);
		
		//create texture coordinates
		final short[] textureCoords = new short[vertices.length / 3 * 2];
		// u runs from 0 to 1 around the columns, and v runs from 0 at the top pole (ring 0, y = 1)
		// to 1 at the bottom.
		for (int s = 0; s <= segments; ++s) {
			double u = s / (double) segments;
			for (int r = 0; r < rings; r++) {
				double v = r * (1.0 / (rings - 1));
				int idx1 = 2 * (s * rings + r);
				textureCoords[idx1] = (short) (u * 32767.0);
				textureCoords[idx1 + 1] = (short) (v * 32767.0);
			}
		}
		final VertexArray textureCoordArray = new VertexArray(textureCoords.length / 2, 2, 2);
		textureCoordArray.set(0, textureCoords.length / 2, textureCoords);
		vertexBuffer.setTexCoords(0, textureCoordArray, 1.0f / 32767.0f, null);
		
		return new Mesh(vertexBuffer, sphereIndices, ap);
	}
	
	public final Mesh getSphereMesh() {
		return sphereMesh;
	}
	
	// rebuilds the transform from the quaternion
	private void updateTransform() {
		transform.setIdentity();
		// postRotateQuat takes x, y, z, w, so b, c and d are the vector part and a is the scalar;
		// saveTo stores them in the same order.
		transform.postRotateQuat(quaternion.b, quaternion.c, quaternion.d, quaternion.a);
	}
	
	public final void setRotation(Quaternion quat) {
		quaternion.set(quat);
		updateTransform();
		sphereMesh.setTransform(transform);
	}
	
	/**
	 * Writes the 16-entry matrix and the quaternion under the keys the constructor reads back.
	 */
	public final void saveTo(RecordSettings store) {
		final float[] data = new float[16];
		transform.get(data);
		store.putFloatArray(WorldAtlasMIDlet.getStrBundle().getString("KEY_TRANSFORM_ARRAY"), data);

		final float[] quatData = new float[4];
		quatData[0] = quaternion.b;
		quatData[1] = quaternion.c;
		quatData[2] = quaternion.d;
		quatData[3] = quaternion.a;
		store.putFloatArray(WorldAtlasMIDlet.getStrBundle().getString("KEY_QUATERNION_ARRAY"), quatData);
	}
	
	/**
	 * The final setTransform attaches the new Transform object to the mesh.
	 */
	public final void reset() {
		transform = new Transform();
		quaternion = new Quaternion();
		setInitialView();
		sphereMesh.setTransform(transform);
	}
	
	/**
	 * Degrees become radians through π/180; each rotation rebuilds the transform and reapplies it
	 * so the mesh follows.
	 */
	public final void rotateAboutY(float degrees) {
		Quaternion.rotate(quaternion, degrees * 0.017453292f, AXIS_Y);
		updateTransform();
		sphereMesh.setTransform(transform);
	}
	
	public final void rotateAboutX(float degrees) {
		Quaternion.rotate(quaternion, degrees * 0.017453292f, AXIS_X);
		updateTransform();
        sphereMesh.setTransform(transform);
	}
	
	public final void rotateAboutZ(float degrees) {
		Quaternion.rotate(quaternion, degrees * 0.017453292f, AXIS_Z);
        updateTransform();
		sphereMesh.setTransform(transform);
	}
	
	/**
	 * Unlike the three rotations above, angle is used without conversion; normalising keeps
	 * rounding from drifting the quaternion's length away from 1.
	 */
	public final void rotateAboutAxis(float angle, Vector3 axis) {
		quaternion.multiply(quaternion, axis.toRotationQuaternion(angle));
		quaternion.normalize();
		updateTransform();
		sphereMesh.setTransform(transform);
	}
	
	public final void transformVector(float[] v) {
		transform.transform(v);
	}
	
	/**
	 * Post-multiplies the caller's transform by the globe's, leaving the globe's own transform
	 * unchanged.
	 */
	public final void applyTo(Transform to) {
		to.postMultiply(transform);
	}
	
	/**
	 * Returns a new Quaternion built from the current one, not the field itself.
	 */
	public final Quaternion getQuaternion() {
		return new Quaternion(quaternion);
	}

}
