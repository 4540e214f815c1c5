/*
 * Runs an animated live wallpaper in which coloured lights wander across a scrollable area,
 * lightning bolts join them on an offscreen bitmap, and the lights with spinning star sprites are
 * drawn on top. The service creates a PenEngine per wallpaper; each engine reads its settings from
 * shared preferences and redraws through a Handler loop that drawFrame reposts while visible.
 * Surface, offset and visibility callbacks cancel pending posts before drawing, so one chain of
 * frames runs at a time. Each frame moves the lights toward a dragged finger or random targets,
 * fades the offscreen bitmap, draws bolts into it, copies it to the screen shifted by the launcher
 * scroll offset, then draws the lights.
 */
package com.quanotra.valen.MagicLightningsDemo;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Wallpaper service that creates a new PenEngine each time the system asks for an engine.
 */
public class MagicLightnings extends WallpaperService {
	/**
	 * Name of the preferences file the engine reads and listens to; the keys themselves are read
	 * in onSharedPreferenceChanged.
	 */
	public static final String SHARED_PREFS_NAME = "PenWorldSettings";
	
	MagicLightnings pWallpapper = null;
	@Override
	public void onCreate() {
		super.onCreate();
		pWallpapper = this;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public Engine onCreateEngine() {
		return new PenEngine();
	}


	/**
	 * Holds all animation state for one wallpaper surface. Frames are posted through mHandler, so
	 * that same Handler is the one cleared in onDestroy, onVisibilityChanged and
	 * onSurfaceDestroyed.
	 */
	class PenEngine  extends Engine
	implements SharedPreferences.OnSharedPreferenceChangeListener  {
		
		String str;

		private final Handler mHandler = new Handler();
		private final Paint mPaint = new Paint();
		private final Paint mPaintLightningsGlow = new Paint();
		private final Paint mPaintLightningsGlowBig = new Paint();
		private final Paint mPaintCenter = new Paint();
		private final Paint mPaintGlow = new Paint();
		/**
		 * Horizontal scroll offset from the launcher, 0 on the left page and 1 on the right;
		 * drawFrame turns it into a pixel shift.
		 */
		private float mOffset;
		private float mTouchX = -1;
		private float mTouchY = -1;
		private float mOldTouchX = -1;
		private float mOldTouchY = -1;
		private long mStartTime;
		private float mCenterX;
		private float mCenterY;
		/**
		 * Capacity of the per-light arrays; msCurrentPoints selects how many of the first entries
		 * are in use.
		 */
		private final static  int maxPoints = 32;
		private Canvas mTmpC = null;
		private Bitmap mTmpBitmap = null;
		private Matrix mx = new Matrix();
		
		private int msAnimationSpeed = 2;
		private int msCurrentPoints = 5;
		private int msColorType = 1;
		private boolean msLightsVisible = true;
		private boolean msLightningsVisible = true;
		private boolean msLightsShine = true;
		private boolean msLightsPulsation = true;
		private int msLightsSize = 2;
		private int msLightsSpeed = 2;
		private int msLightningsWidth = 2;
		private int msLightningsDetalization = 2;
		private int msLightningsAmp = 2;
		/**
		 * Bolt pattern used by DrawNet: 1 nearest neighbour, 2 two nearest, 4 each pair once, any
		 * other value a ring from n to n+1.
		 */
		private int msStrikeType = 1;
		boolean msTouchSensitive = true;
		boolean msBackgroundVisible = false;
		boolean msAcceleration = true;
		int msColor = 0;
		
		int msOldDetalization = 0;
		   
		/**
		 * Palette used for random colours (type 1) and, from index msColorType-3, for
		 * single-colour mode.
		 */
		int  tColors[] = {  0xffff0000,  // Red
							0xff00ff00,  // Green
							0xff0000ff,  // Blue
							0xffffff00,  // Yellow
							0xff00ffff,  // Cyan
							0xffff00ff   // Magenta 
						};
		
		Bitmap m_Background = null;
		Bitmap m_Star = null;
		
		
		
		Matrix mBackgroundMatrix = new Matrix();
		
		

		       
		/**
		 * Frames left in touch mode; onTouchEvent sets it to 10 and drawFrame counts it down,
		 * choosing DrawTouch while it is positive.
		 */
		int DrawCount=0;
			   

		int mColor=0xffaaaaee;
		/**
		 * Five bolt shapes, entry i initialised with i+3; DrawLightnings picks one by detail
		 * level.
		 */
		Lightning m_Lightning[] = new Lightning[5];
		PointF   pStart=new PointF(), pEnd=new PointF();

		private MagicLight mLights[] = new MagicLight[maxPoints];
		
		private PointF mTargets[] = new PointF[maxPoints];
		private PointF mPositions[] = new PointF[maxPoints];
		private int mColors[] = new int[maxPoints];
		
		private float mSpeeds[] = new float[maxPoints];
		/**
		 * Bolts touching each light in the current frame, reset before drawing and used to enlarge
		 * busier lights.
		 */
		private int   mConnections[] = new int[maxPoints];

		private final Runnable mDraw = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		// Counter of frames dropped at start
		int droppedFrames = 0;
		// Frame counter for the lights animation
		int cnt = 0;
		private SharedPreferences mPrefs;
		private boolean mVisible;			

		/**
		 * Configures the paints, which differ mainly in blur radius: none for the bolt core, 3 for
		 * both bolt glows, 2 for light centres and 7 for the light halo.
		 */
		PenEngine() {
			
			mPaint.setColor(0xffccccff);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeMiter(0.1f);
			mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setStrokeWidth(1.0f);
			mPaint.setStyle(Style.FILL_AND_STROKE);

			
			mPaintLightningsGlow.setColor(0xffccccff);
			mPaintLightningsGlow.setAntiAlias(true);
			mPaintLightningsGlow.setStrokeMiter(.1f);
			mPaintLightningsGlow.setStrokeCap(Cap.ROUND);
			mPaintLightningsGlow.setStrokeWidth(2.0f);
			mPaintLightningsGlow.setStyle(Style.FILL_AND_STROKE);
			mPaintLightningsGlow.setMaskFilter(new BlurMaskFilter(3.0f,BlurMaskFilter.Blur.NORMAL));
			
			mPaintLightningsGlowBig.setColor(0xffccccff);
			mPaintLightningsGlowBig.setAntiAlias(true);
			mPaintLightningsGlowBig.setStrokeMiter(.1f);
			mPaintLightningsGlowBig.setStrokeCap(Cap.ROUND);
			mPaintLightningsGlowBig.setStrokeWidth(2.0f);
			mPaintLightningsGlowBig.setStyle(Style.FILL_AND_STROKE);
			mPaintLightningsGlowBig.setMaskFilter(new BlurMaskFilter(3.0f,BlurMaskFilter.Blur.NORMAL));
			

			mPaintGlow.setColor(0xffccccff);
			mPaintGlow.setAntiAlias(true);
			mPaintGlow.setStrokeMiter(.1f);
			mPaintGlow.setStrokeCap(Cap.ROUND);
			mPaintGlow.setStrokeWidth(2.0f);
			mPaintGlow.setStyle(Style.FILL_AND_STROKE);
			mPaintGlow.setMaskFilter(new BlurMaskFilter(7.0f,BlurMaskFilter.Blur.NORMAL));
			
			
			mPaintCenter.setColor(0xffccccff);
			mPaintCenter.setAntiAlias(true);
			mPaintCenter.setStrokeMiter(.1f);
			mPaintCenter.setStrokeCap(Cap.ROUND);
			mPaintCenter.setStrokeWidth(2.0f);
			mPaintCenter.setStyle(Style.FILL_AND_STROKE);
			mPaintCenter.setMaskFilter(new BlurMaskFilter(2.0f,BlurMaskFilter.Blur.NORMAL));

			// Load Background bitmap
			try {
				// A failed decode, including running out of memory (a VirtualMachineError), leaves
				// the bitmap null; drawFrame then uses a translucent black fill instead of the
				// background.
				m_Background = BitmapFactory.decodeResource(getResources(),R.drawable.background);
			} catch (Exception e) {
				m_Background = null;
			}
			catch (VirtualMachineError err) {
				m_Background = null;
			}
			// Load Star bitmap
			try {
				m_Star = BitmapFactory.decodeResource(getResources(),R.drawable.star);
			} catch (Exception e) {
				m_Star = null;
			}
			catch (VirtualMachineError err) {
				m_Star = null;
			}

			for (int i=0;i<5;i++){
				m_Lightning[i] = new Lightning();
				m_Lightning[i].Init(i+3);
			};
			
			for (int i=0;i<maxPoints;i++){
				mLights[i] = new MagicLight();
				mPositions[i] = new PointF(-1, -1);
				mTargets[i] = new PointF(-1, -1);
				mSpeeds[i] = 1;
			};
			// Calling the listener once with a null key loads every setting before the first
			// frame; later edits arrive through the registration.
			mPrefs = MagicLightnings.this.getSharedPreferences(
					SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs, null);
		}

		/**
		 * Reloads every setting whatever the key. Numeric settings are stored as strings and
		 * parsed, so a non-numeric value makes Integer.parseInt throw NumberFormatException; the
		 * animation speed default of 3 means about 60 frames per second.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			msAnimationSpeed = Integer.parseInt(prefs.getString("AnimationSpeed",  "3"));
			msBackgroundVisible = prefs.getBoolean("BackgroundVisible",false);

			msCurrentPoints = Integer.parseInt(prefs.getString("LightsNumber",  "5"));
			msColorType = Integer.parseInt(prefs.getString("LightsColor",  "1"));
			msLightsVisible = prefs.getBoolean("LightsVisible",true);
			msLightsShine = prefs.getBoolean("LightsShine",true);
			msLightsPulsation = prefs.getBoolean("LightsPulsation",true);
			msLightsSize = Integer.parseInt(prefs.getString("LightsSize",  "2"));
			msLightsSpeed = Integer.parseInt(prefs.getString("LightsSpeed",  "2"));
			msLightningsVisible = prefs.getBoolean("LightningsVisible",true);
			msLightningsWidth = Integer.parseInt(prefs.getString("LightningsWidth",  "2"));
			msLightningsDetalization = Integer.parseInt(prefs.getString("LightningsDetalization",  "2"));
			msLightningsAmp = Integer.parseInt(prefs.getString("LightningsAmp",  "2"));
			msStrikeType = Integer.parseInt(prefs.getString("LightningsStrikeType",  "1"));
			if (msLightningsDetalization!=msOldDetalization){
				msOldDetalization=msLightningsDetalization;
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removing pending draws ends the redraw loop; the preference listener is dropped as
			// well.
			mHandler.removeCallbacks(mDraw);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Becoming visible starts the loop, since drawFrame reposts itself while mVisible is
			// true; hiding cancels the pending post.
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDraw);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mCenterX = width / 2.0f;
			mCenterY = height / 2.0f;
			// Cancelling first keeps a single pending post, so frames are not scheduled twice.
			mHandler.removeCallbacks(mDraw);
			drawFrame();
		
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible stops drawFrame from rescheduling.
			mVisible = false;
			mHandler.removeCallbacks(mDraw);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			mOffset = xOffset;
			mHandler.removeCallbacks(mDraw);
			drawFrame();
		}

		/*
		 * Store the position of the touch event so we can use it for drawing
		 * later
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only drags count. Setting 10 frames of touch mode pulls every light toward the
			// finger, and the lights scatter again when the count runs out.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchX = event.getX();
				mTouchY = event.getY();
				DrawCount = 10;
			}
			super.onTouchEvent(event);
		}
		
		/**
		 * Returns the index of the light nearest to light n among the first msCurrentPoints, by
		 * straight-line distance; with one light, or none closer than 100000 px, it returns 0.
		 */
		int FindClosest(int n){
			int r=0;
			float min=100000;
			for (int i=0;i<msCurrentPoints;i++){
				if (n==i) continue;
				float l = PointF.length(mLights[i].mPos.x-mLights[n].mPos.x, mLights[i].mPos.y-mLights[n].mPos.y);
				if ( l<min){
					min=l;
					r=i;
				}
			}
			return r;
		}
		
		/**
		 * Same search but also skipping n2, so passing the nearest index yields the second-nearest
		 * light.
		 */
		int FindClosest(int n, int n2){
			int r=0;
			float min=100000;
			for (int i=0;i<msCurrentPoints;i++){
				if (n==i) continue;
				if (n2==i) continue;
				float l = PointF.length(mLights[i].mPos.x-mLights[n].mPos.x, mLights[i].mPos.y-mLights[n].mPos.y);
				if ( l<min){
					min=l;
					r=i;
				}
			}
			return r;
		}
		/**
		 * Advances each active light one step outside touch mode. x is the scroll shift, so -x +
		 * random*w keeps targets in the screen's current view of the offscreen bitmap: with x =
		 * -240 and w = 480, x-coordinates fall between 240 and 720.
		 */
		void CheckTargets(float x, float w, float h ){
			
			
			
			for (int i=0; i<msCurrentPoints; i++){
				// If no position yet - set random position and target
				if (mLights[i].mPos.x==-1){
					// Math.round(random*5) yields palette indices 0 to 5, with 0 and 5 half as
					// likely as the others.
					mLights[i].SetState(-x+ (float)Math.random() * w, (float)Math.random() * h, tColors[  (int) Math.round(Math.random()*(tColors.length-1))  ]);
					// Speed is drawn between msLightsSpeed and three times it; setting 2 gives 2
					// to 6.
					mLights[i].SetTarget(-x+ (float)Math.random() * w, (float)Math.random() * h, msLightsSpeed+(msLightsSpeed*2)*(float) Math.random());
					}
				// If arrived, choose next target
				if (mLights[i].mSpeed>mLights[i].GetLength()){
					mLights[i].SetTarget(-x+ (float)Math.random() * w, (float)Math.random() * h, msLightsSpeed+(msLightsSpeed*2)*(float) Math.random());
					int col;
					switch (msColorType){
					case 1: // palette colors
						col = tColors[  (int) Math.round(Math.random()*(tColors.length-1))  ]; 
						break;
					case 2: // random colors
						col=Color.argb(255, (int)(63+Math.random()*192), (int)(63+Math.random()*192), (int)(63+Math.random()*192));
						break;
					default: // single color
						// Types from 3 up map to palette entries: 3 is red, 5 blue, and 8 or more
						// is clamped to magenta.
						col = tColors[Math.min(msColorType-3, tColors.length-1)];
					}
					// Alpha is redrawn between 191 and 255, so lights differ slightly in opacity.
					col=Color.argb((int)(255-(Math.random()*64)), Color.red(col), Color.green(col), Color.blue(col));
					mLights[i].SetTargetColor(col);
					}
				mLights[i].Move(msAcceleration);
				
			}
			
	
		}
		/**
		 * Creates the offscreen bitmap and its canvas once, at the first call with a non-zero
		 * width; w and h are the scroll area size, not the screen. Stroke widths follow the width
		 * setting on every call: setting 2 gives core 2, glow 3 and wide glow 20.
		 */
		void CheckResources(int w,int h){
			if (mTmpC==null){
				if (w==0) return;
				mTmpBitmap =  Bitmap.createBitmap(w, h, Config.ARGB_8888);
				mTmpC = new Canvas(mTmpBitmap);
					}
			mPaint.setStrokeWidth(msLightningsWidth);
			mPaintLightningsGlow.setStrokeWidth(msLightningsWidth+1);
			mPaintLightningsGlowBig.setStrokeWidth(msLightningsWidth*5+10);
		}
		/**
		 * Draws one bolt between lights n and n2 into mTmpC and counts it for both ends. The glow
		 * takes the mean of the two light colours: red and blue give (127, 0, 127).
		 */
		void DrawLightnings(Canvas c,int n,int n2){
			mConnections[n]++;
			mConnections[n2]++;
			mPaint.setARGB(255, 0xdd, 0xdd, 0xff);
			int cr = (Color.red(mLights[n].GetColor())+Color.red(mLights[n2].GetColor()))/2;
			int cg = (Color.green(mLights[n].GetColor())+Color.green(mLights[n2].GetColor()))/2;
			int cb = (Color.blue(mLights[n].GetColor())+Color.blue(mLights[n2].GetColor()))/2;
			mPaintLightningsGlow.setColor(Color.rgb(cr, cg, cb));
			mPaintLightningsGlowBig.setColor(Color.argb(8, cr, cg, cb));
			float l = PointF.length(mLights[n].mPos.x-mLights[n2].mPos.x, mLights[n].mPos.y-mLights[n2].mPos.y);
			// Detail index is bolt length over 8, at least 3, capped by the detail setting: a 100
			// px bolt with setting 4 gives min(max(12, 3), 4) = 4.
			int det=Math.min(Math.max((int)l/8,3),msLightningsDetalization);
			m_Lightning[det].Calculate(0.2f*msLightningsAmp,(int)l/2);
			// Glow goes down first so the thin core lies on top of it.
			m_Lightning[det].Draw(mTmpC,mLights[n].mPos,mLights[n2].mPos, l/2,mPaintLightningsGlow,true);
			m_Lightning[det].Draw(mTmpC,mLights[n].mPos,mLights[n2].mPos, l/2,mPaint,false);
		}
		/**
		 * Bolt from light n to a fixed point such as the touch point; only n's counter grows and
		 * the glow takes n's colour.
		 */
		void DrawLightnings(Canvas c,int n,PointF p){
			mConnections[n]++;
			mPaint.setARGB(255, 0xdd, 0xdd, 0xff);
			mPaintLightningsGlow.setColor(mLights[n].GetColor());
			mPaintLightningsGlowBig.setColor(mLights[n].GetColor());
			mPaintLightningsGlowBig.setAlpha(8);
			float l = PointF.length(mLights[n].mPos.x-p.x, mLights[n].mPos.y-p.y);
			int det=Math.min(Math.max((int)l/8,3),msLightningsDetalization);
			m_Lightning[det].Calculate(0.2f*msLightningsAmp,(int)l/2);
			m_Lightning[det].Draw(mTmpC,mLights[n].mPos,p, l/2,mPaintLightningsGlow,true);
			m_Lightning[det].Draw(mTmpC,mLights[n].mPos,p, l/2,mPaint,false);
		}
		
		/**
		 * Strikes every active light to p and marks p with a white halo whose radius grows with
		 * light count and size: 5 lights at size 2 give 13.
		 */
		void DrawTouch(Canvas c,PointF p){
			for (int n=0;n<msCurrentPoints;n++){
				DrawLightnings(c,n,p);
			}
			mPaintGlow.setColor(0xffffffff);
			c.drawCircle(p.x,p.y,(msCurrentPoints*msLightsSize)+3,mPaintGlow);
		}
		/**
		 * Picks partners for each light by msStrikeType. n2 starts as the next index, wrapping to
		 * 0, which the default pattern uses to draw a ring.
		 */
		void DrawNet(Canvas c) {
			for (int n=0;n<msCurrentPoints;n++){
				int n2 = n+1;
				if (n2==msCurrentPoints) n2=0;
				
				switch (msStrikeType) {
				case 1: // Chain Closest
					// Case 1 replaces n2 with the nearest light, then falls through into default
					// to draw it.
					n2 = FindClosest(n);
				default:
					DrawLightnings(c,n,n2);
					break;
				case 2: // 2 Closest
					n2 = FindClosest(n);
					DrawLightnings(c,n,n2);
					n2 = FindClosest(n,n2);
					DrawLightnings(c,n,n2);
					break;
				case 4: // Everybody to everybody
					// The loop stops at i == n, so each light connects only to lower indices and
					// every pair is drawn once.
					for (int i=0;i<msCurrentPoints;i++)
					{
						if (i==n) break;
					DrawLightnings(c,n,i);
					}
					break;
				}

			}
		}

		
		/**
		 * Renders one frame and reposts itself. The offscreen area is b_w wide: the background
		 * width when shown, else the desired minimum wallpaper width. x is the shift for the
		 * current page: with w = 480, b_w = 960, mOffset = 0.5 and kx = 1 it is -240.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Rect rc1 = holder.getSurfaceFrame();
			int w=rc1.width();
			int h=rc1.height();
			int b_w;
			int b_h;
			float kx; // scroll scale factor

			if ((m_Background!=null)&&(msBackgroundVisible)){
				b_w=m_Background.getWidth();
				b_h=m_Background.getHeight();
				kx=(float)h/m_Background.getHeight();  
			}
			else{
			b_w=getDesiredMinimumWidth();
			b_h=h;
			kx=(float)h/b_h;
			}

			Canvas c = null;
			float x = (w-b_w)*mOffset*kx;
			
	        try {
	            c = holder.lockCanvas();
	            if (c != null) {
	            	if (isVisible()){
	            		// Drop the first frames
	            		if (droppedFrames++<5){
	            			// The first five visible frames are skipped by jumping to the catch
	            			// block, which draws the message; the canvas is still posted and the
	            			// loop still reposts.
	            			throw(new Exception("Drop Frames"));
	            		}
	            		// Touch point in bitmap coordinates: a touch at 100 with x = -240 lands at
	            		// 340.
	            		pEnd.x=mTouchX-x;
	            		pEnd.y=mTouchY;
	            		// In touch mode CheckTargets is skipped, so lights keep their colours and
	            		// only chase the finger at speed 3.
	            		if (DrawCount>0){
	            			for (int i=0;i<msCurrentPoints;i++){
	                    		mLights[i].SetTarget(-x+mTouchX, mTouchY, 3);
	                    		mLights[i].Move(msAcceleration);
	                    		}
	            			DrawCount--;
	            			if (DrawCount==0){
	            				for (int i=0;i<msCurrentPoints;i++){
		            				// When touch mode ends, lights scatter to random visible
		            				// points at speed 3 to 6.
		            				mLights[i].SetTarget(-x+ (float)Math.random() * w, (float)Math.random() * h, 3+3*(float) Math.random());  
		            				}                			 
                			}
	            		}
	            		else CheckTargets(x, w,h);
	            		CheckResources(b_w,b_h);
	            		
	            		// A zero-width area leaves no offscreen canvas, so the frame is abandoned.
	            		if (mTmpC==null) throw(new Exception("Drop Frames"));
	            		
	            		// --- Draw Background
	            		if ((m_Background!=null)&&(msBackgroundVisible)){
	            			// The background, or the black fill below, is drawn at alpha 136 over
	            			// the previous frame instead of clearing it, so earlier bolts fade
	            			// over a few frames and leave trails.
	            			mPaint.setAlpha(136);
	            			mPaint.setFilterBitmap(true);
	            			float s = (float)b_w/m_Background.getWidth();
	            			mBackgroundMatrix.setScale(s, s);
	            			mTmpC.drawBitmap(m_Background,mBackgroundMatrix,mPaint);
	            			mTmpC.scale(1, 1);
	            			 mPaint.setAlpha(255);
	            			 }
	            		else
	            			mTmpC.drawARGB(136, 0, 0, 0);
	            		mTmpC.translate(0,0);
	            		// --- Draw Net
	            		for (int i=0;i<msCurrentPoints;i++)
	                	{
	            			mConnections[i]=0;
	                	}
	            		// Touch mode replaces the net with bolts to the finger, drawn even when
	            		// lightnings are hidden.
	            		if (DrawCount>0) DrawTouch(mTmpC,pEnd);
	            		else {
	            			if (msLightningsVisible)
	            				DrawNet(mTmpC);
	            				}
	            		// Shifting the screen canvas by x shows the part of the bitmap for the
	            		// current page; the lights are drawn through the same shift, so their
	            		// bitmap coordinates line up.
	            		c.translate(x, 0);
	            		c.drawBitmap(mTmpBitmap, 0, 0, null);
	            		mPaintGlow.setAlpha(225);
	            		
	            		// --- Draw Lights
	            		cnt++;
	            		if (msLightsVisible){
		            		for (int i=0;i<msCurrentPoints;i++)
		                	{
		            			// t swings between -0.1 and 0.1 with a phase per light; without
		            			// pulsation it stays at 0.1.
		            			float t=0.1f*(float)Math.sin(cnt*0.2+i*0.2);
		            			
		            			if (!msLightsPulsation) t= 0.1f;
		                		// Radius grows with bolts touching the light: 2 connections at
		                		// size 2 with t = 0.1 give (2+4)*2+4+2 = 18.
		                		mLights[i].Draw(c,(mConnections[i]+4)*msLightsSize+4+(20*t),mPaintCenter,mPaintGlow);
		                		mPaint.setAlpha(20);
		            			mPaint.setFilterBitmap(true);
		                		if (msLightsShine){
			                		// Two star sprites turn in opposite directions about the
			                		// light, the second offset by 10 degrees, scaled by 0.2 +
			                		// size/3 + t (about 0.87 + t at size 2); save and restore keep
			                		// each transform from leaking into later draws while keeping
			                		// the x shift.
			                		c.save();
									c.scale(0.2f+msLightsSize/3f+t,0.2f+msLightsSize/3f+t,mLights[i].mPos.x,mLights[i].mPos.y);
			                		c.rotate(cnt*2,mLights[i].mPos.x,mLights[i].mPos.y);
			                		
			                		c.drawBitmap(m_Star, mLights[i].mPos.x-24, mLights[i].mPos.y-24, mPaint);
			                		c.restore();
			                		c.save();
			                		c.rotate(-cnt*2+10,mLights[i].mPos.x,mLights[i].mPos.y);
			                		
									c.scale(0.2f+msLightsSize/3f+t,0.2f+msLightsSize/3f+t,mLights[i].mPos.x,mLights[i].mPos.y);
			                		
			                		c.drawBitmap(m_Star, mLights[i].mPos.x-24, mLights[i].mPos.y-24, mPaint);
			                		c.restore();
			                		
		                		}
			                	}
		            		}
	                	}
	                }
	        }
	        catch (Exception ex){
	        	if (c!=null){
	        		c.drawText(ex.getMessage(), 10,100, mPaint);
	        		}
	        }
	        finally {
	            if (c != null) {
	                // Posting in finally returns the locked canvas even when the frame was dropped
	                // or failed.
	                holder.unlockCanvasAndPost(c);
	            }
	        }

	        // Reschedule the next redraw
	        if (mVisible) {
	        	// Frame delay by speed setting, in whole milliseconds: 66, 33 or 16. Any other
	        	// value posts nothing, so the animation halts until a visibility, surface or
	        	// offset change calls drawFrame again.
	        	switch (msAnimationSpeed) {
				case 1: // ~15 FPS
					mHandler.postDelayed(mDraw, 1000 / 15);
					break;
				case 2: // ~30 FPS
					mHandler.postDelayed(mDraw, 1000 / 30);
					break;
				case 3: // ~60 FPS
					mHandler.postDelayed(mDraw, 1000 / 60);
					break;
				
				}
			}
		}


	}

	
}
