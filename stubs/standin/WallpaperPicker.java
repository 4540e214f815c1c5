/*
 * Stand-in for the system's wallpaper picker: the start of the wallpaper. It runs under
 * Robolectric (see README.md for the command) and takes its options as -D properties:
 *   screen=480x800   desiredWidth=960   seconds=2
 *   settings=Key=value,Key=value   (picked on the settings screen that the wallpaper names)
 *   scroll=0.5   drag=x,y   out=target/wallpaper.png   settingsOut=target/settings.png
 * The plain test command leaves it out; its name matches none of surefire's test patterns.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceActivity;
import android.view.View;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPicker {
	@Test
	public void start() throws Exception {
		String[] screen = System.getProperty("screen", "480x800").split("x");
		int width = Integer.parseInt(screen[0]);
		int height = Integer.parseInt(screen[1]);
		int desiredWidth = Integer.getInteger("desiredWidth", 960);
		WallpaperSystem system = WallpaperSystem.start(width, height, desiredWidth);
		System.out.println("Started " + system.info.getServiceName() + " on " + width + "x" + height
				+ ", desired width " + desiredWidth);

		String settings = System.getProperty("settings", "");
		if (!settings.isEmpty()) {
			PreferenceActivity screenOfSettings = system.openSettings();
			for (String pair : settings.split(",")) {
				String[] keyValue = pair.split("=", 2);
				String key = keyValue[0].trim(), value = keyValue[1].trim();
				WallpaperSystem.choose(screenOfSettings, key, value);
				System.out.println("Setting " + key + " = " + value);
			}
			// Lets the screen take the picks, then lays it out again and ends its animations.
			system.run(Duration.ZERO);
			View view = screenOfSettings.getWindow().getDecorView();
			view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
			view.layout(0, 0, view.getWidth(), view.getHeight());
			view.jumpDrawablesToCurrentState();
			Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(shot));
			save(shot, System.getProperty("settingsOut", "target/settings.png"));
		}
		String scroll = System.getProperty("scroll");
		if (scroll != null) {
			system.scroll(Float.parseFloat(scroll));
			System.out.println("Scrolled to offset " + scroll);
		}
		system.run(Duration.ofMillis(Math.round(Double.parseDouble(System.getProperty("seconds", "2")) * 1000)));
		String drag = System.getProperty("drag");
		if (drag != null) {
			String[] point = drag.split(",");
			system.drag(Float.parseFloat(point[0]), Float.parseFloat(point[1]));
			system.runFrames(3);
			System.out.println("Dragged to " + drag);
		}
		System.out.println("Frames posted to the surface: " + system.window.getFramesPosted() + " (the first 5 while shown are dropped on purpose)");
		save(system.window.getScreen(), System.getProperty("out", "target/wallpaper.png"));
		system.stop();
	}

	private static void save(Bitmap bitmap, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + path);
	}
}
