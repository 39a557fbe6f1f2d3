/*
 * Collects map labels as candidates and positions each label's box around its icon. addLabel
 * measures and queues one candidate per place. placeLabels copies the list, nudges each non-fixed
 * label's angle by a random amount and recomputes the box positions, leaving the stored candidates
 * untouched so that trials can be repeated. overlapArea scores a layout by the summed area of
 * pairwise box intersections.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class LabelPlacer {

	public Vector candidates = new Vector();
	public int hitX;
	public int hitY;
	public Place hitPlace;
	public boolean labelsChanged;

	public final void addLabel(Place place, int iconX, int iconY) {
		TextDrawer font = place.getFont();
		int width;
		// labelWidth and labelHeight cache the label's pixel size; 0 means not yet measured, so they
		// are filled on first use.
		if ((width = place.labelWidth) == 0) {
			width = font.stringWidth(place.name);
			place.labelWidth = width;
		}
		int height;
		if ((height = place.labelHeight) == 0) {
			height = font.getHeight();
			place.labelHeight = height;
		}
		final LabelCandidate candidate = new LabelCandidate(this);
		candidate.place = place;
		candidate.font = font;
		candidate.label = place.name;
		candidate.box = new LabelBox(this);
		candidate.box.width = width;
		candidate.box.height = height;
		candidate.anchorX = iconX;
		candidate.anchorY = iconY;
		candidate.distance = place.getIconOffset();
		// Country labels are fixed, so placeLabels never changes their angle.
		candidate.fixed = place.isCountry();
		candidates.addElement(candidate);
	}

	/**
	 * maxJitter must be positive because nextInt rejects a zero bound. The offset drawn lies in
	 * -maxJitter..maxJitter-1, and a single wrap keeps the angle in 0..359 when maxJitter is at
	 * most 360.
	 */
	public Vector placeLabels(final int maxJitter) {
		Random random = new Random();
		final Vector vector = copyCandidates(candidates);
		for (int i = 0; i < vector.size(); i++) {
			final LabelCandidate candidate = (LabelCandidate) vector
					.elementAt(i);
			if (!candidate.fixed) {
				candidate.box.angle += random.nextInt(maxJitter << 1)
						- maxJitter;
				if (candidate.box.angle < 0) {
					candidate.box.angle += 360;
				} else if (candidate.box.angle >= 360) {
					candidate.box.angle -= 360;
				}
			}
		}
		LabelPlacer.updatePositions(vector);
		return vector;
	}

	/**
	 * Gives every candidate a fresh LabelBox, so jittering the copy leaves the originals' angles
	 * and positions unchanged. Place and font objects are shared.
	 */
	private Vector copyCandidates(final Vector vector) {
		final Vector vector1 = new Vector();
		for (int i = 0; i < vector.size(); i++) {
			final LabelCandidate candidate = (LabelCandidate) vector
					.elementAt(i);
			final LabelCandidate candidate1 = new LabelCandidate(this);
			candidate1.place = candidate.place;
			candidate1.font = candidate.font;
			candidate1.anchorX = candidate.anchorX;
			candidate1.anchorY = candidate.anchorY;
			candidate1.distance = candidate.distance;
			candidate1.label = candidate.label;
			candidate1.fixed = candidate.fixed;
			candidate1.box = new LabelBox(this);
			candidate1.box.angle = candidate.box.angle;
			candidate1.box.height = candidate.box.height;
			candidate1.box.width = candidate.box.width;
			candidate1.box.x = candidate.box.x;
			candidate1.box.y = candidate.box.y;
			vector1.addElement(candidate1);
		}

		return vector1;
	}

	/**
	 * Counts each pair once. Boxes that only touch at an edge pass the test but add zero area.
	 * Example: boxes at (0,0) and (5,5), both 10 by 10, add 5 times 5 = 25.
	 */
	public float overlapArea(Vector candidates) {
		float total = 0;
		for (int i = 0; i < candidates.size(); i++) {
			final LabelCandidate a = (LabelCandidate) candidates.elementAt(i);
			for (int j = i + 1; j < candidates.size(); j++) {
				final LabelCandidate b = (LabelCandidate) candidates
						.elementAt(j);
				final boolean overlap = b.box.x <= a.box.x + a.box.width
						&& b.box.x + b.box.width >= a.box.x
						&& b.box.y <= a.box.y + a.box.height
						&& b.box.y + b.box.height >= a.box.y;
				if (overlap) {
					total += (Math.min(a.box.x + a.box.width, b.box.x
							+ b.box.width) - Math.max(a.box.x, b.box.x))
							* (Math.min(a.box.y + a.box.height, b.box.y
									+ b.box.height) - Math.max(a.box.y,
									b.box.y));
				}
			}
		}
		return total;
	}

	/**
	 * Angle 0 puts the label below its anchor and 90 puts it to the right, since screen y grows
	 * downward. The branches then shift the box so that the side facing the anchor stays centred.
	 * Example: distance 10, width 40, angle 0 gives x = 0 - (40 - 45*40/90) = -20 and y = 10, a
	 * box centred under the anchor.
	 */
	public static void updatePositions(final Vector vector) {
		for (int i = 0; i < vector.size(); i++) {
			final LabelCandidate label = (LabelCandidate) vector.elementAt(i);
			final double sin = Math.sin(Math.toRadians(label.box.angle));
			final double cos = Math.cos(Math.toRadians(label.box.angle));
			int x = (int) (label.distance * sin);
			int y = (int) (label.distance * cos);
			if (label.box.angle >= 45 && label.box.angle < 135)
				y -= (label.box.angle - 45) * label.box.height / 90;
			else if (label.box.angle >= 135 && label.box.angle < 225) {
				y -= label.box.height;
				x -= (label.box.angle - 135) * label.box.width / 90;
			} else if (label.box.angle >= 225 && label.box.angle < 315) {
				x -= label.box.width;
				y -= label.box.height
						- (label.box.angle - 225) * label.box.height / 90;
			} else if (label.box.angle >= 315) {
				x -= label.box.width
						- (label.box.angle - 315) * label.box.width / 90;
			} else if (label.box.angle >= 0) {
				// Covers angles 0 to 44. A negative angle matches no branch and gets no shift.
				x -= label.box.width - ((label.box.angle + 45) * label.box.width)
						/ 90;
			}
			label.box.x = label.anchorX + x;
			label.box.y = label.anchorY + y;
		}
	}
}
