package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Label layout: how boxes sit around their anchors and how their overlap is measured. */
public class LabelPlacerTest {

	private final LabelPlacer placer = new LabelPlacer();

	private LabelCandidate label(int x, int y, int width, int height, int angle, boolean fixed) {
		LabelCandidate c = new LabelCandidate(placer);
		c.box = new LabelBox(placer);
		c.anchorX = x;
		c.anchorY = y;
		c.distance = 4;
		c.box.width = width;
		c.box.height = height;
		c.box.angle = angle;
		c.fixed = fixed;
		return c;
	}

	@Test
	public void overlapCountsEachPairOnceAndTouchingBoxesAddNothing() {
		Vector boxes = new Vector();
		LabelCandidate a = label(0, 0, 10, 10, 0, true);
		LabelCandidate b = label(0, 0, 10, 10, 0, true);
		LabelCandidate c = label(0, 0, 10, 10, 0, true);
		boxes.addElement(a);
		boxes.addElement(b);
		boxes.addElement(c);
		a.box.x = 0;
		b.box.x = 5;
		b.box.y = 5;
		c.box.x = 15;
		c.box.y = 0;
		// a and b share 5x5; b and c share 0x5 along an edge; a and c are apart.
		assertEquals(25.0F, placer.overlapArea(boxes), 0.0F);
		c.box.x = 8;
		// Now a and c share 2x10, and b and c 7x5.
		assertEquals(25.0F + 20.0F + 35.0F, placer.overlapArea(boxes), 0.0F);
	}

	@Test
	public void boxesHangBelowOrAboveTheirAnchorAndFixedLabelsKeepTheirAngle() {
		LabelCandidate below = label(100, 50, 40, 12, 0, true);
		LabelCandidate above = label(100, 50, 40, 12, 180, false);
		placer.candidates.addElement(below);
		placer.candidates.addElement(above);
		LabelPlacer.updatePositions(placer.candidates);
		assertEquals(80, below.box.x);
		assertEquals(54, below.box.y);
		assertEquals(80, above.box.x);
		assertEquals(50 - 4 - 12, above.box.y);
		Vector tried = placer.placeLabels(90);
		assertEquals(0, ((LabelCandidate) tried.elementAt(0)).box.angle);
		// The stored candidates are left as they were.
		assertEquals(180, above.box.angle);
	}
}
