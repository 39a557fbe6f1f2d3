package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Input and motion controller for the globe scene: tracks touch drags and flicks,
// applies fling inertia, handles taps and double taps, animates camera snaps and
// flyovers, and draws the zoom icon overlay during long-press.
public class MapController {

	// Touch-drag and tap state.
	public long dragStartTime;
	public int lastX;
	public int lastY;
	public int totalDx;
	public int totalDy;
	public int tapSlopSq;
	public int idleFrames;
	public int unit;
	public int iconX;
	public int pendingOffset;
	public long lastTapTime;
	public boolean touching;
	public boolean pressed;

	// Zoom icons for the long-press overlay (pointer devices only).
	public Image zoomInIcon;
	public Image zoomOutIcon;

	// Inertia / rotation animation.
	public float pendingAngle;
	public float appliedAngle;
	public Vector3 rotationAxis;
	public float flingSpeed;
	public Vector3 flingAxis;
	public float tiltDegrees;
	public float[] vectorBuffer;

	public Rect pendingDrag;
	public Vector recentTouches;

	public float flingVelocity;

	public GameContext canvas;
	public MapScene sceneView;

	public float pendingZoom;
	public FlagSet rotateAnimator;
	public Quaternion startQuat;
	public Quaternion endQuat;
	public FlagSet zoomAnimator;
	public float zoomStart;
	public float zoomEnd;

	private MapController() {}

	// Lower-cases ASCII letters and the Polish capital letters; other characters are kept.
	public static String toLowerCase(String s) {
		String result = "";
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '\u00d3':
				result += '\u00f3';
				break;
			case '\u0104':
				result += '\u0105';
				break;
			case '\u0106':
				result += '\u0107';
				break;
			case '\u0118':
				result += '\u0119';
				break;
			case '\u0141':
				result += '\u0142';
				break;
			case '\u0143':
				result += '\u0144';
				break;
			case '\u015a':
				result += '\u015b';
				break;
			case '\u0179':
				result += '\u017a';
				break;
			case '\u017b':
				result += '\u017c';
				break;
			default:
				// Adding 32 maps 'A'..'Z' to 'a'..'z'; other characters are unchanged.
				if (ch >= 'A' && ch <= 'Z') {
					result += (char)(ch + 32);
				} else {
					result += ch;
				}
				break;
			}
		}
		return result;
	}

	// Creates the controller bound to the given canvas and caches the viewport size.
	public MapController(GameContext canvas) {
		// 16 means no single tap is waiting for a possible second tap.
		idleFrames = 16;
		rotateAnimator = new FlagSet();
		zoomAnimator = new FlagSet();
		vectorBuffer = new float[4];
		pendingDrag = new Rect(this);
		recentTouches = new Vector(5);
		this.canvas = canvas;
		setViewportSize(canvas.getWidth(), canvas.getHeight());
	}

	// Loads the overlay zoom icons; only needed on devices with pointer events.
	public void loadZoomImages() {
		try {
			if (canvas.hasPointerEvents()) {
				zoomInIcon = Image.createImage("/zoom_in.png");
				zoomOutIcon = Image.createImage("/zoom_out.png");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// Recomputes the tap slop square and icon offset unit from the viewport size.
	public void setViewportSize(int w, int h) {
		// Integer slop from the viewport diagonal: a 240x320 screen has diagonal 400, and 400/48
		// gives 8 after integer division.
		tapSlopSq = (int)Math.sqrt(w * w + h * h) / 48;
		// Stored squared so it can be compared against dx*dx + dy*dy without a square root; 8
		// becomes 64.
		tapSlopSq *= tapSlopSq;
		// Offset unit from the longer side: 320/32 gives 10 px, so the icon offset is 30 px.
		unit = Math.max(w, h) / 32;
	}

	// Caches the MapScene reference once.
	public void ensureCamera() {
		if (sceneView == null) {
			sceneView = canvas.getScene();
		}
	}

	// Records the touch-down position and clears any in-progress inertia.
	// In state 9, taps outside the callout panel leave it.
	public void onPointerPressed(int x, int y) {
		touching = true;
		if (canvas.getState() == 9) {
			SelectionCallout panel = canvas.getLocationPanel();
			// The callout is horizontally centred: with width 240 and calloutWidth 200 it spans x
			// 20 to 220, both ends excluded.
			boolean inCallout = x > (panel.mapCanvas.getWidth() - panel.calloutWidth)/2 && x < panel.mapCanvas.getWidth() - (panel.mapCanvas.getWidth() - panel.calloutWidth)/2 && y > panel.calloutMargin && y < panel.calloutMargin + panel.calloutHeight;
			if (!inCallout) {
				canvas.enterMap(true);
			}
		}
		// In state 4 the long-press timer is left as is, and the sample below carries that same
		// timestamp.
		if (canvas.getState() != 4) {
			dragStartTime = System.currentTimeMillis();
		}
		flingSpeed = 0.0F;
		flingVelocity = 0.0F;
		addTouchSample(new TimedPoint(this, x, y, dragStartTime));
		lastX = x;
		lastY = y;
		// Seed pendingDrag so a tap without drag still has a valid origin point.
		pendingDrag.right = lastX; // x1
		pendingDrag.bottom = lastY; // y1
	}

	// Accumulates drag distance; once it passes the tap slop, queues a globe drag rotation.
	public void onPointerDragged(int x, int y) {
		// Absolute steps are summed, so back-and-forth movement counts toward the slop even if the
		// finger ends where it started.
		totalDx += Math.abs(lastX - x);
		totalDy += Math.abs(lastY - y);
		if (totalDx * totalDx + totalDy * totalDy > tapSlopSq) {
			switch (canvas.getState()) {
			case 1:
			case 2:
			case 5:
			case 6:
				// The origin stays in right/bottom from the press or the last applied tick, while
				// left/top receive the newest point.
				pendingDrag.left = x; // x2
				pendingDrag.top = y; // y2
				pendingDrag.visible = true;
				if (canvas.getState() != 5) {
					canvas.enterDrag();
				}
				break;
			default:
				break;
			}
		}

		addTouchSample(new TimedPoint(this, x, y, System.currentTimeMillis()));
		if (canvas.getState() == 3) {
			int dy = y - lastY;
			pendingOffset += dy;
		}
		lastX = x;
		lastY = y;
	}

	// Measures drag velocity from the recent sample history and starts fling inertia
	// if velocity exceeds the threshold; otherwise treats the input as a tap.
	public void onPointerReleased(int x, int y) {
		addTouchSample(new TimedPoint(this, x, y, System.currentTimeMillis()));
		switch (canvas.getState()) {
		case 3:
		case 7:
		case 5:
		case 6:
		case 1:
		case 2:
			// At least three samples are needed for a velocity; state 7 never flings.
			if (recentTouches.size() >= 3 && canvas.getState() != 7) {
				// Samples are prepended, so element 0 is the release sample and the last element
				// is the earliest of up to five kept.
				TimedPoint oldest = (TimedPoint)recentTouches.elementAt(0);
				TimedPoint newest = (TimedPoint)recentTouches
					.elementAt(recentTouches.size() - 1);
				// Elapsed time is measured from the timestamp of the last element.
				long elapsed = System.currentTimeMillis() - newest.timeMillis;
				if (canvas.getState() == 3) {
					flingVelocity = newest.y - oldest.y;
					// Scaled to movement per 10 ms, e.g. 60 px over 100 ms gives 6.0. Short gaps
					// keep the raw difference, which avoids dividing by zero.
					if (elapsed > 10L) {
						flingVelocity = 10.0F * flingVelocity / elapsed;
					}

					if ((Float.isInfinite(flingVelocity)) || (Float.isNaN(flingVelocity))) {
						flingVelocity = 0.0F;
					}
					if (Math.abs(flingVelocity) < 0.4F) {
						flingVelocity = 0.0F;
					} else if (Math.abs(flingVelocity) > 20.0F) {
						// The sign keeps the direction while the magnitude is clamped to 20.
						float sgn = flingVelocity < 0.0F ? -1.0F : flingVelocity == 0.0F ? 0.0F : 1.0F;
						flingVelocity = (20.0F * sgn);
					}
					if ((totalDx * totalDx + totalDy * totalDy > tapSlopSq) && (flingVelocity != 0.0F)) {
						canvas.enterFling();
					}
				} else {
					Vector3 newest3 = canvas
						.getScene()
						.pickGlobePoint(newest.x, newest.y);
					Vector3 oldest3 = canvas
						.getScene()
						.pickGlobePoint(oldest.x, oldest.y);
					if ((newest3 != null) && (oldest3 != null)) {
						flingAxis = Vector3.cross(newest3, oldest3);
						flingSpeed = Vector3.angleBetween(newest3, oldest3);
						if (elapsed > 10L) {
							// Scaled to angle per 18 ms, e.g. 0.5 over 200 ms gives 0.045, then
							// clamped to 0.002..0.25.
							flingSpeed = 18.0F * flingSpeed / elapsed;
						}
						if (flingSpeed < 0.002F) {
							flingSpeed = 0.0F;
						} else if (flingSpeed > 0.25F) {
							flingSpeed = 0.25F;
						}
						if ((totalDx * totalDx + totalDy * totalDy > tapSlopSq) && (flingSpeed > 0.0F)) {
							canvas.enterFling();
						}
					}
				}
			}
			// This is a tap. If a previous tap is still pending (idleFrames below 16), it becomes
			// a double tap that zooms. Otherwise it opens the wait window.
			if ((totalDx * totalDx + totalDy * totalDy < tapSlopSq)
				&& (canvas.getState() != 3)) {
				if ((idleFrames < 16)
					&& (canvas.getState() != 7)) {
					idleFrames = 16;
					zoomToPoint(x, y);
				} else {
					idleFrames = 0;
					lastTapTime = System.currentTimeMillis();
				}
			}
			break;
		}
		if (canvas.getState() == 3) {
			canvas.refreshPicks();
		}

		// Per-gesture state is reset; a zero dragStartTime disables the long-press check in tick.
		totalDx = 0;
		totalDy = 0;
		dragStartTime = 0L;
		recentTouches.removeAllElements();
		touching = false;
		pressed = false;
		canvas.resetRedraw();
		if (canvas.getState() == 5) {
			canvas.refreshPicks();
		}
	}

	// Passes a single tap (one not followed by a second tap) to the location panel.
	public void onSingleTap(int x, int y) {
		if (canvas.getState() != 7) {
			canvas.getLocationPanel().selectAt(x, y);
		}
	}

	// Animates the globe to center on (x, y) and zooms halfway from the current zoom toward the scene distance.
	public void zoomToPoint(int x, int y) {
		// Halfway between zoom and distance: zoom 10 and distance 4 give 7.
		animateToPoint(x, y, sceneView.zoom - (sceneView.zoom -
							sceneView.minZoom) / 2.0F);
	}

	// Rotates the globe about the view axis so that +Y points up again.
	public void snapRotation() {
		vectorBuffer[0] = 0.0F; vectorBuffer[1] = 1.0F; vectorBuffer[2] = 0.0F; vectorBuffer[3] = 1.0F;
		ensureCamera();
		sceneView.globe.transformVector(vectorBuffer);
		tiltDegrees = (float)-Math.toDegrees(MathUtil.angleOf(vectorBuffer[0], vectorBuffer[1]));
		// Under one degree it snaps without animating.
		if (Math.abs(tiltDegrees) < 1.0F) {
			tiltDegrees = 0.0F;
			return;
		}
		rotateAnimator.start(1500L);
		canvas.enterAnimation();
	}

	// Returns the tilt-rotation delta needed to bring +Y upright in view space.
	public float computeRotationDegrees() {
		vectorBuffer[0] = 0.0F; vectorBuffer[1] = 1.0F; vectorBuffer[2] = 0.0F; vectorBuffer[3] = 1.0F;
		ensureCamera();
		sceneView.globe.transformVector(vectorBuffer);
		return (float)-Math.toDegrees(MathUtil.angleOf(vectorBuffer[0], vectorBuffer[1]));
	}

	// Per-update step: applies the queued drag rotation, resolves pending taps and
	// long presses, and drives the state animations.
	public void tick() {
		// Apply the drag rotation queued in pendingDrag.
		if (pendingDrag.visible) {
			Vector3 from = canvas.getScene()
				.pickGlobePoint(pendingDrag.right, pendingDrag.bottom);
			Vector3 to = canvas.getScene()
				.pickGlobePoint(pendingDrag.left, pendingDrag.top);
			// Off the globe, the rotation is dropped and the rest of this tick is skipped; the next
			// drag event queues it again from the same origin.
			if (to == null) {
				pendingDrag.visible = false;
				return;
			}
			if (from != null) {
				Vector3 axis = Vector3.cross(from, to);
				float angle = Vector3.angleBetween(from, to);
				// A zero angle or zero axis (parallel points) gives no defined rotation.
				if ((angle != 0.0F) && ((axis.x != 0.0F) || (axis.y != 0.0F) || (axis.z != 0.0F))) {
					sceneView.rotateBy(-angle, axis);
				}
			}
			// The applied end becomes the next origin, so successive drag events compose
			// incrementally.
			pendingDrag.right = pendingDrag.left;
			pendingDrag.bottom = pendingDrag.top;
			pendingDrag.visible = false;
		}
		// A pending single tap is delivered after 16 ticks or 650 ms, whichever comes first. A
		// double tap sets idleFrames to 16 first and so suppresses it.
		if (idleFrames < 16) {
			idleFrames += 1;
			if ((idleFrames == 16)
				|| (System.currentTimeMillis() - lastTapTime > 650L)) {
				idleFrames = 16;
				onSingleTap(lastX, lastY);
			}

		}

		// Promote a sustained touch to a long-press after 500 ms without movement.
		if ((dragStartTime > 0L)
			&& (System.currentTimeMillis() - dragStartTime > 500L)
			&& (totalDx * totalDx + totalDy * totalDy < tapSlopSq)) {
			canvas.enterLongPress();
			// The icon is placed three units toward the screen centre from the finger; this
			// repeats every tick while held.
			if (lastX > canvas.getWidth() / 2) {
				iconX = lastX - unit * 3;
			} else {
				iconX = lastX + unit * 3;
			}

		}

		if (canvas.getState() == 6) {
			applyFling();
		}
		if (canvas.getState() == 10) {
			applyFlyTo();
		}
	}

	// Drives the fly-to animation: starts one toward the fly target's place, or
	// advances the running orientation and zoom animation.
	public void applyFlyTo() {
		if (canvas.getFlyTarget() != null) {
			// The target is the larger of the closest distance and zoomLevels[level - 1], from which
			// the hit's grid level shows; a hit in level 0, shown at every distance, takes the first.
			if (canvas.getScene().minZoom < GameContext.zoomLevels[Math.max(0, canvas.getFlyTarget().groupIndex - 1)]) {
				animateOrientation(canvas.getFlyTarget().point.latitude, canvas.getFlyTarget().point.longitude, GameContext.zoomLevels[Math.max(0, canvas.getFlyTarget().groupIndex - 1)]);
			} else {
				animateOrientation(canvas.getFlyTarget().point.latitude, canvas.getFlyTarget().point.longitude, canvas.getScene().minZoom);
			}

			canvas.clearFlyTarget();
		} else if (rotateAnimator.running) {
			GlobeModel globe = sceneView.globe;
			FlagSet anim = rotateAnimator;
			long now = System.currentTimeMillis();
			float fraction = (float)(now - anim.startTime) / anim.duration;
			Quaternion target;
			// The fraction can exceed 1 on a late frame, so it finishes and lands exactly on
			// toQuat.
			if (fraction > 1.0F) {
				anim.finish();
				target = anim.toQuat;
			} else {
				// Spherical interpolation from fromQuat to toQuat along the shorter arc.
				Quaternion from = anim.fromQuat;
				Quaternion to = anim.toQuat;
				float cos = from.a * to.a + from.b * to.b + from.c * to.c + from.d * to.d;
				Quaternion end = new Quaternion(anim.toQuat);
				// q and -q are the same rotation; negating picks the shorter arc.
				if (cos < 0.0F) {
					end.a = -end.a;
					end.b = -end.b;
					end.c = -end.c;
					end.d = -end.d;
					cos = -cos;
				}
				float fromWeight;
				float toWeight;
				// Nearly identical orientations fall back to linear weights to avoid dividing by a
				// sin near zero.
				if (cos > 0.9999F) {
					fromWeight = 1.0F - fraction;
					toWeight = fraction;
				} else {
					float sin = (float)Math.sqrt(1.0F - cos * cos);
					float angle = (float)MathUtil.angleOf(sin, cos);
					float invSin = 1.0F / sin;
					fromWeight = (float)(Math.sin((1.0F - fraction) * angle) * invSin);
					toWeight = (float)(Math.sin(fraction * angle) * invSin);
				}
				anim.current.a = anim.fromQuat.a * fromWeight + end.a * toWeight;
				anim.current.b = anim.fromQuat.b * fromWeight + end.b * toWeight;
				anim.current.c = anim.fromQuat.c * fromWeight + end.c * toWeight;
				anim.current.d = anim.fromQuat.d * fromWeight + end.d * toWeight;
				target = anim.current;
			}
			globe.setRotation(target);
			if (pendingZoom > 0.0F) {
				// When the first zoom leg is done, a 1000 ms second leg runs from its end to
				// pendingZoom.
				if (zoomAnimator.running) {
					sceneView.setZoom(zoomAnimator.eased() * (zoomEnd - zoomStart) + zoomStart);
				} else {
					zoomAnimator.start(1000L);
					zoomStart = zoomEnd;
					zoomEnd = pendingZoom;
				}
			}
		} else {
			// Once rotation stops, the end orientation and final zoom are set exactly, whatever
			// the last frame reached.
			sceneView.globe.setRotation(endQuat);
			if (pendingZoom > 0.0F) {
				sceneView.setZoom(zoomEnd);
				pendingZoom = 0.0F;
				zoomAnimator.finish();
			}

			canvas.refreshPicks();
		}
	}

	// Prepends a touch sample and trims the history to the most recent five entries.
	public void addTouchSample(TimedPoint p) {
		// Newest first; only the five most recent samples are kept.
		recentTouches.insertElementAt(p, 0);
		if (recentTouches.size() > 5) {
			recentTouches.removeElementAt(recentTouches.size() - 1);
		}
	}

	// Applies one step of fling inertia: rotates by flingSpeed then decays both
	// flingSpeed and flingVelocity by the 0.92-per-step damping factor.
	public void applyFling() {
		if (flingSpeed > 0.0F) {
			sceneView.rotateBy(-flingSpeed, flingAxis);
			// The top speed 0.25 falls below 0.002 after about 58 steps (0.25 * 0.92^58 < 0.002).
			flingSpeed *= 0.92F;
			if (flingSpeed < 0.002F) {
				flingSpeed = 0.0F;
			}
		}
		if (flingVelocity != 0.0F) {
			sceneView.zoomBy(-flingVelocity);
			flingVelocity *= 0.92F;
			if (Math.abs(flingVelocity) < 0.4F) {
				flingVelocity = 0.0F;
			}
		}
		stopIfIdle();
	}

	// Signals the canvas to refresh picks when all fling inertia has settled.
	public void stopIfIdle() {
		// Refreshes only once both inertias are zero and the finger is up.
		if ((flingVelocity == 0.0F) && (flingSpeed == 0.0F) && (!touching)) {
			canvas.refreshPicks();
		}
	}

	// Applies and clears the accumulated touch pendingOffset as a sphere spin.
	public void flushPendingOffset() {
		sceneView.zoomBy(pendingOffset);
		pendingOffset = 0;
	}

	// Advances any active programmatic rotation animation toward its target,
	// interpolating orientation and tilt, and updating zoom simultaneously.
	public void applyRotationAnimation() {
		if ((pendingAngle == 0.0F) && (tiltDegrees == 0.0F)) {
			canvas.refreshPicks();
		} else {
			float step;
			if (pendingAngle != 0.0F) {
				if (rotateAnimator.running) {
					float ease = rotateAnimator.eased();
					// appliedAngle holds the eased part already applied, so each frame rotates
					// only by the difference.
					step = ease * pendingAngle;
					sceneView.rotateBy(step - appliedAngle, rotationAxis);
					appliedAngle = step;
					if (pendingZoom > 0.0F) {
						sceneView.setZoom(ease * (pendingZoom - zoomStart) + zoomStart);
					}
				} else {
					sceneView.rotateBy(pendingAngle - appliedAngle, rotationAxis);
					appliedAngle = 0.0F;
					if (pendingZoom > 0.0F) {
						sceneView.setZoom(pendingZoom);
						pendingZoom = 0.0F;
					}
					pendingAngle = 0.0F;
					canvas.refreshPicks();
				}
			}
			// Tilt shares rotateAnimator and appliedAngle with the pending angle.
			if (tiltDegrees != 0.0F) {
				if (rotateAnimator.running) {
					float ease = rotateAnimator.eased();
					step = ease * tiltDegrees;
					sceneView.globe.rotateAboutZ(step - appliedAngle);
					appliedAngle = step;
					// Returning here stops the tilt from being finalised before the animator
					// stops.
					return;
				}
				sceneView.globe.rotateAboutZ(tiltDegrees - appliedAngle);
				appliedAngle = 0.0F;
				tiltDegrees = 0.0F;
				canvas.refreshPicks();
			}
		}
	}

	// Animates the globe toward (x, y) without changing the zoom.
	public void moveToPoint(int x, int y) {
		animateToPoint(x, y, -1.0F);
	}

	// Computes the rotation axis and angle from the screen center to the target
	// point, then starts the orientation animator targeting that rotation.
	public void animateToPoint(int x, int y, float targetZoom) {
		Vector3 from = canvas.getScene().pickGlobePoint(canvas.getWidth() / 2,
			canvas.getHeight() / 2);
		Vector3 to = canvas.getScene().pickGlobePoint(x, y);
		if (to == null) {
			return;
		}
		rotationAxis = Vector3.cross(from, to);
		pendingAngle = Vector3.angleBetween(from, to);
		rotateAnimator.start(1000L);
		if (targetZoom > 0.0F) {
			pendingZoom = targetZoom;
			zoomStart = sceneView.zoom;
		}
		canvas.enterAnimation();
	}

	// Builds the orientation that faces the given latitude/longitude and starts
	// rotateAnimator from the current orientation; optionally animates the zoom too.
	public void animateOrientation(float latitude, float longitude, float targetZoom) {
		float pitch = (float)(-Math.toRadians(latitude));
		float yaw = (float)Math.toRadians(longitude - 90.0F);
		startQuat = sceneView.globe.getQuaternion();
		endQuat = new Quaternion();
		// Yaw is composed before pitch; rotations do not commute, so swapping the calls changes
		// the result.
		Quaternion.rotate(endQuat, yaw, GlobeModel.AXIS_Y);
		Quaternion.rotate(endQuat, pitch, GlobeModel.AXIS_X);
		rotateAnimator.reset();
		rotateAnimator.duration = 2000L;
		rotateAnimator.toQuat = endQuat;
		rotateAnimator.fromQuat = startQuat;
		if (targetZoom > 0.0F) {
			pendingZoom = targetZoom;
			zoomStart = sceneView.zoom;
			// Above zoomLevels[0] it zooms straight to the target in 2 s. Otherwise it first goes
			// to zoomLevels[0] in 1 s, and applyFlyTo runs the second leg.
			if (zoomStart > GameContext.zoomLevels[0]) {
				zoomAnimator.start(2000L);
				zoomEnd = pendingZoom;
			} else {
				zoomAnimator.start(1000L);
				zoomEnd = GameContext.zoomLevels[0];
			}

			return;
		}
	}

	// Draws the zoom-in/zoom-out icon overlay during a long-press on the globe.
	public void paint(Graphics g) {
		// Anchor 33 is BOTTOM|HCENTER and 17 is TOP|HCENTER, so the two icons sit above and below
		// the finger.
		g.drawImage(zoomInIcon, iconX, lastY - 10, 33);
		g.drawImage(zoomOutIcon, iconX, lastY + 10, 17);
	}

	public boolean isTouching() {
		return touching;
	}
}
