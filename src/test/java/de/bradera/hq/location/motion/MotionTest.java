/*
 * Pins down the Euler step with exact numbers and the thresholds at which a DeadReckoner reports
 * that its published state must be sent again.
 */
package de.bradera.hq.location.motion;

import static org.junit.Assert.*;

import de.bradera.hq.location.LocationData;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import org.junit.Test;

public class MotionTest {

	static void place(LocationData d, float x, float heading) {
		d.position().rotY(heading);
		d.position().setTranslation(new Vector3f(x, 0, 0));
	}

	@Test
	public void eulerMotionMovesPlaceVelocityAndHeading() {
		LocationData d = new LocationData();
		place(d, 1, 0.3f);
		d.velocity().set(0.1f, 0, -0.2f);
		d.acceleration().set(0.001f, 0, 0);
		d.spin().set(0, 0.002f, 0);
		// Over 100 ms, x becomes 1 + 0.1·100 + ½·0.001·100² = 16 and z becomes -0.2·100 = -20.
		// Velocity x becomes 0.1 + 0.001·100 = 0.2, and heading becomes 0.3 + 0.002·100 = 0.5.
		new EulerMotion().move(d, 1100, 100);

		Matrix4f want = new Matrix4f();
		want.rotY(0.5f);
		want.setTranslation(new Vector3f(16, 0, -20));
		assertTrue(want.epsilonEquals(d.position(), 1e-5f));
		assertTrue(new Vector3f(0.2f, 0, -0.2f).epsilonEquals(d.velocity(), 1e-6f));
		assertEquals(1100, d.getTimeStamp());
	}

	@Test
	public void deadReckonerIsQuietWhileItsMotionPredictsAndRepublishesAfterASecond() {
		Motion m = new EulerMotion();
		DeadReckoner r = new DeadReckoner(m);
		LocationData d = new LocationData();
		d.velocity().set(0.1f, 0, 0);
		d.spin().set(0, 0.001f, 0);
		// The first evaluation always reports everything.
		assertEquals(LocationData.ALL, r.eval(d, 0, 0));
		for (long t = 50; t < 1000; t += 50) {
			m.move(d, t, 50);
			assertEquals(0, r.eval(d, t, 50));
		}
		// At 1000 ms, a second after the last report, all is reported again even though the motion
		// still predicts exactly.
		m.move(d, 1000, 50);
		assertEquals(LocationData.ALL, r.eval(d, 1000, 50));
	}

	@Test
	public void deadReckonerPublishesWhenPlaceOrHeadingDiverges() {
		DeadReckoner r = new DeadReckoner(new EulerMotion());
		LocationData d = new LocationData();
		r.eval(d, 0, 0);
		place(d, 0.9f, 0);
		// After a report with zero velocity, 0.9 units off stays quiet but 1.1 triggers a report.
		// For heading, 0.015 rad stays quiet and 0.025 does not.
		assertEquals(0, r.eval(d, 50, 50));
		place(d, 1.1f, 0);
		assertEquals(LocationData.ALL, r.eval(d, 100, 50));
		place(d, 1.1f, 0.015f);
		assertEquals(0, r.eval(d, 150, 50));
		place(d, 1.1f, 0.025f);
		assertEquals(LocationData.ALL, r.eval(d, 200, 50));
	}
}
