/*
 * Stand-in for Android's wallpaper system: the window that the system gives a live wallpaper's
 * engine. Robolectric can't attach an engine to a real window at SDK 35, so this shadow of
 * WallpaperService.Engine hands out a surface that draws into a Bitmap of the screen's size and
 * answers isVisible() and getDesiredMinimumWidth() with what the stand-in system set.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	private Bitmap mScreen;
	private boolean mVisible;
	private int mDesiredWidth;
	private int mFramesPosted;

	private final SurfaceHolder mHolder = new SurfaceHolder() {
		public Canvas lockCanvas() {
			return mScreen == null ? null : new Canvas(mScreen);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			mFramesPosted++;
		}

		public Rect getSurfaceFrame() {
			return mScreen == null ? new Rect() : new Rect(0, 0, mScreen.getWidth(), mScreen.getHeight());
		}

		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		public Surface getSurface() { return null; }
	};

	/** Gives the engine a screen of the given size and the wallpaper width that the system asks for. */
	public void attach(int width, int height, int desiredMinimumWidth) {
		mScreen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mScreen.eraseColor(Color.BLACK); // a window's surface is opaque
		mDesiredWidth = desiredMinimumWidth;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	/** What the screen shows now. */
	public Bitmap getScreen() {
		return mScreen;
	}

	/** How many frames the engine has posted to its surface. */
	public int getFramesPosted() {
		return mFramesPosted;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return mHolder;
	}

	@Implementation
	protected boolean isVisible() {
		return mVisible;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return mDesiredWidth;
	}
}
