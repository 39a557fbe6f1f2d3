/*
 * Stand-in for the JSR-184 (M3G) class of this name: no registry serves an implementation, and it
 * is a renderer. render(World) only fills the viewport with the background colour; no 3-D is drawn.
 */
package javax.microedition.m3g;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

	private static Graphics3D instance;
	private Graphics target;
	private int x, y, width, height;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public static Hashtable getProperties() {
		return new Hashtable();
	}

	public void bindTarget(Object target) {
		if (this.target != null) {
			throw new IllegalStateException();
		}
		this.target = (Graphics) target;
	}

	public void setViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void render(World world) {
		target.setColor(world.background != null ? world.background.color & 0xFFFFFF : 0);
		target.fillRect(x, y, width, height);
	}

	public void render(Node node, Transform transform) {
	}

	public void releaseTarget() {
		target = null;
	}
}
