/*
 * Checks, with no window, the rules that the frames rest on: a Lightning's offsets and drawn
 * points, a MagicLight's step, acceleration and colour fade, and the four strike types. The strike
 * checks build the real engine from committed preferences. They swap its first Lightning for a
 * recorder and compare the recorded light objects by identity, so each bolt is traced back to the
 * six lights that DrawNet joined.
 */
package com.quanotra.valen.MagicLightningsDemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the frames rest on: a bolt's shape, a light's step and fade, and the strike types. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	@Test
	public void boltRunsFromStartToEndInJoinedSegmentsAndRedrawsUnchanged() {
		Lightning bolt = new Lightning();
		bolt.Init(3);
		// The test reads indexes 0 and 8 as the bolt's ends, which must sit at zero, and expects
		// every offset to stay inside the 0.4 amplitude.
		bolt.Calculate(0.4f, 0);
		assertEquals(0, bolt.mValues[0], 0);
		assertEquals(0, bolt.mValues[8], 0);
		for (float offset : bolt.mValues) assertTrue(Math.abs(offset) < 0.4f);

		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// With update true, mPoints is rebuilt as segments of x0, y0, x1, y1, so its first pair
		// must be the start and its last pair the end.
		bolt.Draw(canvas, new PointF(10, 10), new PointF(90, 50), 40, null, true);
		float[] p = bolt.mPoints;
		assertArrayEquals(new float[] {10, 10}, new float[] {p[0], p[1]}, 0);
		assertArrayEquals(new float[] {90, 50}, new float[] {p[p.length - 2], p[p.length - 1]}, 0);
		// For i = 4 this compares p[2], p[3] with p[4], p[5], so each segment starts where the one
		// before it ended.
		for (int i = 4; i < p.length; i += 4)
			assertArrayEquals(new float[] {p[i - 2], p[i - 1]}, new float[] {p[i], p[i + 1]}, 0);

		float[] drawn = p.clone();
		// With update false, the new ends and scale are ignored and the earlier points stay.
		bolt.Draw(canvas, new PointF(0, 0), new PointF(5, 5), 1, null, false);
		assertArrayEquals(drawn, bolt.mPoints, 0);
	}

	@Test
	public void lightStepsTowardItsTargetAndFadesItsColour() {
		MagicLight light = new MagicLight();
		light.SetState(0, 0, Color.argb(255, 0, 90, 200));
		light.SetTarget(30, 40, 2);
		light.SetTargetColor(Color.argb(255, 1, 0, 210));
		// The target lies 50 away along (0.6, 0.8), and a plain step of speed 2 along it gives
		// (1.2, 1.6).
		light.Move(false);
		assertEquals(1.2f, light.mPos.x, 1e-4f);
		assertEquals(1.6f, light.mPos.y, 1e-4f);
		// A gap of 1 snaps, a gap of 90 closes by a thirtieth, a gap of 10 by 1.
		assertEquals(Color.argb(255, 1, 87, 201), light.GetColor());

		// Far away, acceleration caps the divisor at 120 - 5 * speed.
		light.SetState(0, 0, 0);
		light.SetTarget(1000, 0, 2);
		// With 1000 to go and speed 2, the divisor is 110, so the step is 2000 / 110, about 18.18.
		light.Move(true);
		assertEquals(2 * 1000 / 110f, light.mPos.x, 1e-3f);

		// At the target the light stays put instead of dividing by zero.
		light.SetTarget(light.mPos.x, 0, 2);
		light.Move(true);
		assertEquals(2 * 1000 / 110f, light.mPos.x, 1e-3f);
	}

	@Test
	public void strikeTypesJoinTheLightsAsTheirNamesSay() {
		List<PointF[]> chain = strike("1");
		assertEquals(6, chain.size());
		for (PointF[] bolt : chain) assertClosest(bolt[0], bolt[1], chain, null);

		List<PointF[]> twoClosest = strike("2");
		// Each light starts two bolts, in pairs with the same start object: one to its nearest
		// light, then one to the nearest once that is skipped.
		assertEquals(12, twoClosest.size());
		for (int k = 0; k < 12; k += 2) {
			PointF from = twoClosest.get(k)[0];
			assertSame(from, twoClosest.get(k + 1)[0]);
			assertClosest(from, twoClosest.get(k)[1], twoClosest, null);
			assertClosest(from, twoClosest.get(k + 1)[1], twoClosest, twoClosest.get(k)[1]);
		}

		List<PointF[]> ring = strike("3");
		assertEquals(6, ring.size());
		// Each bolt ends at the very object the next one starts from, and the sixth wraps back to
		// the first.
		for (int k = 0; k < 6; k++) assertSame(ring.get((k + 1) % 6)[0], ring.get(k)[1]);

		List<PointF[]> everybody = strike("4");
		Set<Long> pairs = new HashSet<>();
		for (PointF[] bolt : everybody) {
			assertNotSame(bolt[0], bolt[1]);
			long a = System.identityHashCode(bolt[0]), b = System.identityHashCode(bolt[1]);
			// The smaller hash goes in the high half, so a bolt and its reverse share one key. 15
			// bolts with 15 keys match the 6 × 5 / 2 pairs.
			pairs.add(Math.min(a, b) << 32 | Math.max(a, b));
		}
		assertEquals(15, everybody.size());
		assertEquals(15, pairs.size());
	}

	/** The bolts, as start and end, that one net of six lights draws with the given strike type. */
	private static List<PointF[]> strike(String type) {
		// The preferences are committed before the service is set up, so they are in place when
		// the engine is made.
		RuntimeEnvironment.getApplication().getSharedPreferences(MagicLightnings.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putString("LightsNumber", "6").putString("LightningsStrikeType", type)
				.putString("LightningsDetalization", "0").commit();
		MagicLightnings.PenEngine engine =
				(MagicLightnings.PenEngine) Robolectric.setupService(MagicLightnings.class).onCreateEngine();
		engine.CheckTargets(0, 480, 800);
		List<PointF[]> bolts = new ArrayList<>();
		// The recorder keeps the engine's own start and end objects, and only on update calls,
		// which is what lets the checks use assertSame.
		engine.m_Lightning[0] = new Lightning() {
			@Override
			public void Draw(Canvas canvas, PointF start, PointF end, float scale, Paint p, boolean update) {
				if (update) bolts.add(new PointF[] {start, end});
			}
		};
		engine.m_Lightning[0].Init(3);
		// The recorder never touches the canvas, so null is enough.
		engine.DrawNet(null);
		return bolts;
	}

	/** No light but from and skip lies closer to from than to does. Every light starts a bolt. */
	private static void assertClosest(PointF from, PointF to, List<PointF[]> bolts, PointF skip) {
		assertNotSame(from, to);
		// The other lights are read from bolt starts. skip lets the type 2 check find the second
		// nearest by leaving out the nearest.
		for (PointF[] other : bolts)
			if (other[0] != from && other[0] != skip)
				assertTrue(PointF.length(to.x - from.x, to.y - from.y)
						<= PointF.length(other[0].x - from.x, other[0].y - from.y));
	}
}
