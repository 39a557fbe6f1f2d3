package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Custom bitmap soft key bar.
 * 
 */
public final class SoftKeyBar {
	GameContext canvas;
	CommandListener listener;
	/**
	 * Left and right commands.
	 */
	Command leftCommand, rightCommand;
	/**
	 * Arrays of normal and highlighted soft key. Index 0 == normal soft key.
	 * Index 1 == highlighted soft key.
	 */
	Image[] leftImages = new Image[2], rightImages = new Image[2];
	boolean leftPressed, rightPressed;
	boolean pointerDown;
	int leftKeyCode, rightKeyCode;
	/**
	 * Saved screen translation, changed while rendering soft keys and restored
	 * when done rendering.
	 */
	private int savedTranslateX, savedTranslateY;
	/**
	 * Saved clipping rectangle, changed while rendering soft keys and restored
	 * when done rendering.
	 */
	private int savedClipWidth, savedClipHeight;
	private int savedClipX;
	private int savedClipY;
	/**
	 * Maximum soft key image width.
	 */
	private int maxImageWidth;
	private int layout;

	public SoftKeyBar(GameContext canvas) {
		leftKeyCode = DeviceCheck.getLeftSoftKey();
		rightKeyCode = DeviceCheck.getRightSoftKey();
		this.canvas = canvas;
	}

	/**
	 * Fills left first, then right; a third call without clearSoftKeys throws
	 * IllegalStateException. A null image still takes a slot.
	 */
	public final void setSoftKey(Command cmd, Image img) {
		/* First seaching for empty left command slot, then right. */
		if (leftCommand == null && leftImages[0] == null
				&& leftImages[1] == null) {
			leftCommand = cmd;
			leftImages[0] = img;
			// Index 1 holds the highlighted image that paint uses while the key is pressed.
			leftImages[1] = img != null ? TextBundle.invertImage(img) : null;
		} else if (rightCommand == null && rightImages[0] == null
				&& rightImages[1] == null) {
			rightCommand = cmd;
			rightImages[0] = img;
			rightImages[1] = img != null ? TextBundle.invertImage(img) : null;
		} else {
			throw new IllegalStateException();
		}
		// maxImageWidth only grows; clearSoftKeys does not reset it.
		maxImageWidth = Math.max(maxImageWidth, img != null ? img.getWidth()
				: 0);
	}

	public final void clearSoftKeys() {
		leftCommand = null;
		rightCommand = null;
		leftImages[0] = null;
		leftImages[1] = null;
		rightImages[0] = null;
		rightImages[1] = null;
	}

	/**
	 * Draws soft keys. Call this during game rendering. Output: soft key images
	 * appropriately translated and clipped. The translation and clip of the
	 * graphics are restored afterwards.
	 */
	public final void paint(Graphics g) {
		this.savedTranslateX = g.getTranslateX();
		this.savedTranslateY = g.getTranslateY();
		this.savedClipX = g.getClipX();
		this.savedClipY = g.getClipY();
		this.savedClipWidth = g.getClipWidth();
		this.savedClipHeight = g.getClipHeight();

		// Translating by the negated offset puts drawing in absolute canvas coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());

		final int canvasWidth = this.canvas.getWidth();
		final int canvasHeight = this.canvas.getHeight();

		// In the rotated layout both keys sit unflipped in the bottom corners.
		if (isRotated()) {
			if (this.leftCommand != null && this.leftImages[0] != null
					&& this.leftImages[1] != null) {
				g.drawImage(this.leftImages[this.leftPressed ? 1 : 0], 0,
						canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
			if (this.rightCommand != null && this.rightImages[0] != null
					&& this.rightImages[1] != null) {
				g.drawImage(this.rightImages[this.rightPressed ? 1 : 0],
						canvasWidth, canvasHeight, Graphics.BOTTOM
								| Graphics.RIGHT);
			}
		} else {
			/* Draw left bitmap command */
			if (this.leftCommand != null && this.leftImages[0] != null
					&& this.leftImages[1] != null) {
				// Unrotated, the left image is mirrored into the bottom-right corner and the right
				// one into the top-right corner; handlePointer tests the same places.
				g.drawRegion(this.leftImages[this.leftPressed ? 1 : 0], 0, 0,
						this.leftImages[0].getWidth(),
						this.leftImages[0].getHeight(), Sprite.TRANS_MIRROR,
						canvasWidth, canvasHeight, Graphics.BOTTOM
								| Graphics.RIGHT);
			}

			/* Draw right bitmap command */
			if (this.rightCommand != null && this.rightImages[0] != null
					&& this.rightImages[1] != null) {
				g.drawRegion(this.rightImages[this.rightPressed ? 1 : 0], 0, 0,
						this.rightImages[0].getWidth(),
						this.rightImages[0].getHeight(),
						Sprite.TRANS_MIRROR_ROT180,
						canvasWidth, 0, Graphics.TOP | Graphics.RIGHT);
			}
		}

		// Translating by the difference returns to the saved origin whatever the current one is.
		g.translate(this.savedTranslateX - g.getTranslateX(),
				this.savedTranslateY - g.getTranslateY());
		g.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth,
				this.savedClipHeight);
	}

	/**
	 * Handles pointer press. Output: change state of the touched soft key to
	 * highlighted.
	 * 
	 * @return true if click was inside soft key
	 */
	public final boolean handlePointer(final int x, final int y) {
		// Hit areas use the normal image size. Both flags are set on every call, so a touch
		// outside the keys clears any highlight.
		boolean left = false;
		boolean right = false;

		this.pointerDown = true;

		final int canvasWidth = this.canvas.getWidth();
		final int canvasHeight = this.canvas.getHeight();

		/* Top and bottom positioning */
		if (isRotated()) {
			if (this.rightImages[0] != null
					&& x > (canvasWidth - this.rightImages[0].getWidth())
					&& y > (canvasHeight - this.rightImages[0].getHeight())) {
				right = true;
			}
			if (this.leftImages[0] != null && x < this.leftImages[0].getWidth()
					&& y > (canvasHeight - this.leftImages[0].getHeight())) {
				left = true;
			}
		} else {
			if (this.rightImages[0] != null
					&& x > (canvasWidth - this.rightImages[0].getWidth())
					&& y < this.rightImages[0].getHeight()) {
				right = true;
			}
			// Unrotated, the left key is hit at the bottom-right, where paint draws it.
			if (this.leftImages[0] != null
					&& x > (canvasWidth - this.leftImages[0].getWidth())
					&& y > (canvasHeight - this.leftImages[0].getHeight())) {
				left = true;
			}
		}

		/* Set images state */
		if (left) {
			this.leftPressed = true;
		} else {
			this.leftPressed = false;
		}
		if (right) {
			this.rightPressed = true;
		} else {
			this.rightPressed = false;
		}

		return left || right;
	}

	public final void setLayout(int screenWidth, int screenHeight) {
		DeviceCheck.setScreenSize(screenWidth, screenHeight);
		this.layout = DeviceCheck.getLayout();
	}

	public final boolean isRotated() {
		// Layout 1 is the rotated one; every other value uses the default placement.
		if (this.layout == 1) {
			return true;
		}
		return false;
	}

}
