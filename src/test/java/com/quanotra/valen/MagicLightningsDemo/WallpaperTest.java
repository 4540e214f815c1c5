/*
 * Runs the wallpaper end to end through WallpaperSystem on a 480 by 800 screen with a desired
 * width of 960, then judges the frames by counting screen pixels that pass colour tests.
 * Preferences are committed before start. Each test then lets frames fall due with runFrames or
 * run, and checks what the screen shows or how many frames were posted. The tests cover the five
 * dropped frames, touch, scrolling, the redraw timer stopping and resuming, and the settings
 * screen changing a running engine.
 */
package com.quanotra.valen.MagicLightningsDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.PreferenceActivity;
import java.time.Duration;
import java.util.function.IntPredicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.ShadowWallpaperEngine;
import standin.WallpaperSystem;

/** The wallpaper's jobs, run through its service and engine on the stand-in system's window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * The widest channel must beat the narrowest by over 100, so (0, 90, 200) counts and no grey,
	 * white included, ever does.
	 */
	private static final IntPredicate COLOURED = c ->
			Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c)))
			- Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c))) > 100;
	/**
	 * Every channel must be above 210.
	 */
	private static final IntPredicate WHITE = c -> Color.red(c) > 210 && Color.green(c) > 210 && Color.blue(c) > 210;
	/**
	 * The channels must sum to over 150, so (60, 60, 40) counts at 160.
	 */
	private static final IntPredicate BRIGHT = c -> Color.red(c) + Color.green(c) + Color.blue(c) > 150;

	/** How many pixels of the screen, from column x0 on, match. */
	private static int count(WallpaperSystem system, int x0, IntPredicate test) {
		// With x0 = 240 on a 480-wide screen, only the right half is counted; every row is always
		// counted.
		Bitmap screen = system.window.getScreen();
		int n = 0;
		for (int y = 0; y < screen.getHeight(); y++)
			for (int x = x0; x < screen.getWidth(); x++)
				if (test.test(screen.getPixel(x, y))) n++;
		return n;
	}

	private static SharedPreferences.Editor preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MagicLightnings.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE).edit();
	}

	@Test
	public void framesShowLightsAndBoltsAfterTheFiveDroppedOnes() throws Exception {
		WallpaperSystem system = WallpaperSystem.start(480, 800, 960);
		MagicLightnings.PenEngine engine = (MagicLightnings.PenEngine) system.engine;
		assertEquals(960, engine.m_Background.getWidth());
		assertEquals(48, engine.m_Star.getWidth());

		// Shown, the engine drew its first visible frame; four more make the five dropped ones.
		system.runFrames(4);
		// After four more posted frames, the screen is still the black it was attached with.
		assertEquals(0, count(system, 0, COLOURED));
		assertEquals(0, count(system, 0, WHITE));

		// The fifth frame is the first that shows tinted lights and white bolts.
		system.runFrames(1);
		assertTrue(count(system, 0, COLOURED) > 0);
		assertTrue(count(system, 0, WHITE) > 0);
	}

	@Test
	public void dragDrawsAGlowAtTheFinger() throws Exception {
		preferences().putBoolean("LightsVisible", false).commit(); // no light passes over the finger
		WallpaperSystem system = WallpaperSystem.start(480, 800, 960);
		// Ten frames get past the five dropped ones before the finger moves.
		system.runFrames(10);
		system.drag(300, 200);
		system.runFrames(2);
		Bitmap screen = system.window.getScreen();
		// Covers the 9 by 9 square centred on the finger at 300, 200.
		for (int y = 196; y <= 204; y++)
			for (int x = 296; x <= 304; x++)
				assertTrue(WHITE.test(screen.getPixel(x, y)));
	}

	@Test
	public void scrollShiftsTheSceneAcrossTheWallpaper() throws Exception {
		preferences().putString("LightsNumber", "16").commit();
		WallpaperSystem system = WallpaperSystem.start(480, 800, 960);
		system.runFrames(10);
		// Sixteen lights must light the right half first, or its emptiness after the scroll would
		// prove nothing.
		assertTrue(count(system, 240, BRIGHT) > 0);

		// The lights stay on the left screen of the wallpaper; scrolled to its right edge, the
		// screen shows none of them, and the scroll draws at once.
		int frames = system.window.getFramesPosted();
		// Offset 1 gives pixels = -round(1 × (960 - 480)) = -480, the full spare width.
		system.scroll(1);
		// One frame is posted within the call itself, with no looper run.
		assertEquals(frames + 1, system.window.getFramesPosted());
		assertEquals(0, count(system, 240, BRIGHT));
	}

	@Test
	public void redrawsRunInOneChainThatHidingOrLosingTheSurfaceStopsAndShowingResumes() throws Exception {
		WallpaperSystem system = WallpaperSystem.start(480, 800, 960);
		system.runFrames(3);
		// Turned, the screen is redrawn at once and then every 1000 / 60 = 16 ms, as before.
		system.window.attach(800, 480, 960);
		system.engine.onSurfaceChanged(system.engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		// The count is read after onSurfaceChanged, so only timed frames count, 1000 / 16 = 62 in
		// a second. A second redraw chain would roughly double that and fail.
		int frames = system.window.getFramesPosted();
		system.run(Duration.ofSeconds(1));
		assertEquals(frames + 1000 / 16, system.window.getFramesPosted());

		system.setVisible(false);
		frames = system.window.getFramesPosted();
		system.run(Duration.ofSeconds(1));
		assertEquals(frames, system.window.getFramesPosted());

		system.setVisible(true);
		system.run(Duration.ofMillis(200));
		// 200 ms at 16 ms holds about 12 frames, so more than five shows the timer restarted
		// rather than a single redraw.
		assertTrue(system.window.getFramesPosted() > frames + 5);

		system.engine.onSurfaceDestroyed(system.engine.getSurfaceHolder());
		frames = system.window.getFramesPosted();
		system.run(Duration.ofSeconds(1));
		// The surface is gone while the wallpaper is still visible, and again nothing is posted.
		assertEquals(frames, system.window.getFramesPosted());
	}

	@Test
	public void settingsScreenChangesWhatTheRunningWallpaperDraws() throws Exception {
		WallpaperSystem system = WallpaperSystem.start(480, 800, 960);
		// The entry found by the service query must name a thumbnail that loads.
		assertNotNull(system.info.loadThumbnail(RuntimeEnvironment.getApplication().getPackageManager()));
		PreferenceActivity settings = system.openSettings();
		for (String key : new String[] {"AnimationSpeed", "BackgroundVisible", "LightsNumber", "LightsColor",
				"LightsVisible", "LightsShine", "LightsPulsation", "LightsSize", "LightsSpeed", "LightningsVisible",
				"LightningsWidth", "LightningsDetalization", "LightningsAmp", "LightningsStrikeType"})
			assertNotNull(key, settings.findPreference(key));
		system.runFrames(10);
		// Something bright before the changes gives the later backdrop-only check a baseline.
		assertTrue(count(system, 0, BRIGHT) > 0);

		// The picks go through the open settings screen while the same engine keeps running.
		WallpaperSystem.choose(settings, "BackgroundVisible", "true");
		WallpaperSystem.choose(settings, "LightsVisible", "false");
		WallpaperSystem.choose(settings, "LightningsVisible", "false");
		system.runFrames(30);
		// Only the backdrop is left, the old frames faded under it.
		int backdrop = ((MagicLightnings.PenEngine) system.engine).m_Background.getPixel(0, 0);
		// Every screen pixel must lie within 4 per channel of the backdrop's top-left pixel.
		assertEquals(0, count(system, 0, c -> Math.abs(Color.red(c) - Color.red(backdrop)) > 4
				|| Math.abs(Color.green(c) - Color.green(backdrop)) > 4
				|| Math.abs(Color.blue(c) - Color.blue(backdrop)) > 4));
	}
}
