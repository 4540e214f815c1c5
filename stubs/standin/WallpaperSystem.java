/*
 * Stand-in for Android's wallpaper system, for runs under Robolectric with
 * @Config(shadows = ShadowWallpaperEngine.class) and @GraphicsMode(NATIVE). It finds the
 * wallpaper as the system's picker does, starts its service, takes an engine from
 * onCreateEngine() and calls the engine's callbacks in the system's order. The engine draws
 * its frames on the main looper, which run() and runFrames() let go on.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import java.time.Duration;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

public class WallpaperSystem {
	public final WallpaperInfo info;
	public final WallpaperService service;
	public final WallpaperService.Engine engine;
	public final ShadowWallpaperEngine window;

	private WallpaperSystem(WallpaperInfo info, WallpaperService service) {
		this.info = info;
		this.service = service;
		engine = service.onCreateEngine();
		window = Shadow.extract(engine);
	}

	/** Finds the installed wallpaper, starts it on a screen of the given size and shows it. */
	public static WallpaperSystem start(int width, int height, int desiredWidth) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		if (found.isEmpty()) throw new IllegalStateException("no wallpaper service is declared");
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		WallpaperService service = Robolectric.setupService(
				Class.forName(info.getServiceName()).asSubclass(WallpaperService.class));
		WallpaperSystem system = new WallpaperSystem(info, service);
		system.window.attach(width, height, desiredWidth);
		WallpaperService.Engine engine = system.engine;
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		system.setVisible(true);
		return system;
	}

	public void setVisible(boolean visible) {
		window.setVisible(visible);
		engine.onVisibilityChanged(visible);
	}

	/** Lets the engine's frames fall due for the given time. */
	public void run(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Runs the main looper until the engine has posted the given number of frames more. */
	public void runFrames(int frames) {
		int target = window.getFramesPosted() + frames;
		for (int i = 0; i < frames * 10 && window.getFramesPosted() < target; i++) {
			shadowOf(Looper.getMainLooper()).runToNextTask();
		}
	}

	/** Scrolls the home screen: offset 0 is the left edge of the wallpaper, 1 the right. */
	public void scroll(float offset) {
		int pixels = -Math.round(offset * Math.max(0, engine.getDesiredMinimumWidth() - window.getScreen().getWidth()));
		engine.onOffsetsChanged(offset, 0, 1, 0, pixels, 0);
	}

	/** A finger moving on the screen at x, y. */
	public void drag(float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	/** Opens the settings activity that the wallpaper's entry names, as the picker's Settings button does. */
	public PreferenceActivity openSettings() throws Exception {
		return Robolectric.buildActivity(
				Class.forName(info.getSettingsActivity()).asSubclass(PreferenceActivity.class)).setup().get();
	}

	/** Picks a value on the settings screen as a user does: a list entry, or a check box. */
	@SuppressWarnings("deprecation")
	public static void choose(PreferenceActivity settings, String key, String value) {
		Preference preference = settings.findPreference(key);
		if (preference instanceof CheckBoxPreference) {
			((CheckBoxPreference) preference).setChecked(Boolean.parseBoolean(value));
		} else if (preference instanceof ListPreference
				&& ((ListPreference) preference).findIndexOfValue(value) >= 0) {
			((ListPreference) preference).setValue(value);
		} else {
			throw new IllegalArgumentException("the settings screen offers no " + key + "=" + value);
		}
	}

	/** Hides the wallpaper and takes down its surface, engine and service. */
	public void stop() {
		setVisible(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
		service.onDestroy();
	}
}
