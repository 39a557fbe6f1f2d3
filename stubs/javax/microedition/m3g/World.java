/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation.
 * pick casts the ray for real, into each mesh's triangle strips.
 */
package javax.microedition.m3g;

public class World extends Group {

	private Camera activeCamera;
	Background background;

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}

	public Camera getActiveCamera() {
		return activeCamera;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * Casts a ray from the camera through viewport point (x, y), both 0..1 from the top left, and
	 * gives the texture coordinates of the nearest mesh hit.
	 */
	public boolean pick(int scope, float x, float y, Camera camera, RayIntersection ri) {
		float tan = (float) Math.tan(Math.toRadians(camera.fovy / 2.0f));
		float[] origin = { 0, 0, 0, 1 };
		float[] dir = { (2 * x - 1) * tan * camera.aspectRatio, (1 - 2 * y) * tan, -1, 0 };
		camera.toParent(origin);
		camera.toParent(dir);
		float nearest = Float.MAX_VALUE;
		for (int c = 0; c < children.size(); c++) {
			if (!(children.elementAt(c) instanceof Mesh)) {
				continue;
			}
			Mesh mesh = (Mesh) children.elementAt(c);
			VertexBuffer vb = mesh.vertices;
			short[] pos = vb.positions.values;
			float[] world = new float[pos.length / 3 * 4];
			for (int v = 0; v < pos.length / 3; v++) {
				for (int k = 0; k < 3; k++) {
					world[v * 4 + k] = pos[v * 3 + k] * vb.positionScale + (vb.positionBias != null ? vb.positionBias[k] : 0);
				}
				world[v * 4 + 3] = 1;
			}
			mesh.toParent(world);
			int start = 0;
			int[] idx = mesh.triangles.indices;
			for (int s = 0; s < mesh.triangles.stripLengths.length; s++) {
				for (int i = start; i + 2 < start + mesh.triangles.stripLengths[s]; i++) {
					float[] hit = intersect(origin, dir, world, idx[i], idx[i + 1], idx[i + 2]);
					if (hit != null && hit[0] < nearest) {
						nearest = hit[0];
						ri.s = texCoord(vb, idx[i], idx[i + 1], idx[i + 2], hit, 0);
						ri.t = texCoord(vb, idx[i], idx[i + 1], idx[i + 2], hit, 1);
					}
				}
				start += mesh.triangles.stripLengths[s];
			}
		}
		return nearest != Float.MAX_VALUE;
	}

	private static float texCoord(VertexBuffer vb, int a, int b, int c, float[] hit, int k) {
		short[] tc = vb.texCoords.values;
		float value = (1 - hit[1] - hit[2]) * tc[a * 2 + k] + hit[1] * tc[b * 2 + k] + hit[2] * tc[c * 2 + k];
		return value * vb.texCoordScale + (vb.texCoordBias != null ? vb.texCoordBias[k] : 0);
	}

	/** Moller-Trumbore: the ray distance and the barycentric u, v of the hit, or null. */
	private static float[] intersect(float[] o, float[] d, float[] w, int a, int b, int c) {
		float[] e1 = new float[3], e2 = new float[3], s = new float[3];
		for (int k = 0; k < 3; k++) {
			e1[k] = w[b * 4 + k] - w[a * 4 + k];
			e2[k] = w[c * 4 + k] - w[a * 4 + k];
			s[k] = o[k] - w[a * 4 + k];
		}
		float[] p = cross(d, e2);
		float det = dot(e1, p);
		if (Math.abs(det) < 1e-9f) {
			return null;
		}
		float u = dot(s, p) / det;
		float[] q = cross(s, e1);
		float v = dot(d, q) / det;
		float t = dot(e2, q) / det;
		if (u < 0 || v < 0 || u + v > 1 || t <= 0) {
			return null;
		}
		return new float[] { t, u, v };
	}

	private static float[] cross(float[] a, float[] b) {
		return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	private static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}
}
