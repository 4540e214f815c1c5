/*
 * Builds and draws a jagged lightning bolt between two points. Init sizes the buffers for 2^power
 * segments and sets up two paints. Calculate fills a one-dimensional offset profile by midpoint
 * displacement, and Draw bends the straight start-to-end line sideways by those offsets into
 * segments for Canvas.drawLines. Init must run before Calculate, and Calculate before a Draw with
 * update set; a Draw with update false redraws the cached mPoints.
 */
package com.quanotra.valen.MagicLightningsDemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Lightning  {
	Bitmap mBitmap;
    int mMaxN = 0;  // Maximum number of points
    int mN = 0;     // Actual number of points
    int mPower = 0;
    float[] mValues = null; // Geometry relative offsets
    float[] mPoints = null; // Actual geometry
    private final Paint mPaint = new Paint();
    private final Paint mPaint2 = new Paint();

    public void Init(int maxPowerN) {
        mPower = maxPowerN;
        // Power 3 gives mN = 8, so mValues holds 9 offsets and mPoints holds 36 floats, which
        // drawLines reads as 9 segments of four coordinates each.
        mMaxN = mN = (int)Math.pow(2.0, mPower);
        mValues = new float[mMaxN+1];
        mPoints = new float[(mMaxN+1)*4];

        // Paint object for inside the lightning

        mPaint.setStrokeWidth(1.0f);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Paint object for outside the lightning

        mPaint2.setStrokeWidth(5.0f);
        mPaint2.setColor(0x33AAAAFF);
        mPaint2.setAntiAlias(true);
        mPaint2.setStrokeCap(Paint.Cap.ROUND);
        mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    // Return the midpoint of v0 and v1, randomly displaced by up to d/2
    private float midpointDisplace(float v0, float v1, float d) {
        float r = (float)Math.random();
        return ((v0 + v1)/2.0f) + (r - 0.5f)*d ;
    }

    /**
     * The two end offsets stay 0, and each pass halves step and fills the centre of every current
     * interval. With mN = 8 the passes set index 4 with spread diff, then 2 and 6 with diff/2.83,
     * then 1, 3, 5 and 7 with diff/5.2, so finer detail gets smaller jitter.
     */
    public void Calculate(float diff, int power) {
        // Calculate midpoints

        int step = mN;

        // Set up end points of nodes array

        mValues[0] = 0.0f;
        mValues[step] = 0.0f;

        for (int i=1; i<=mPower; ++i) {
            for (int j=0; j<mN; j+=step) {
                mValues[j + step/2] = midpointDisplace(mValues[j], mValues[j + step], diff/(float)Math.pow(i,1.5));
            }
            step /= 2;
        }
    }

    public void Draw(Canvas canvas, PointF pStart, PointF pEnd, float scale, Paint p, boolean update) {
        if (canvas == null || mValues == null || mPoints == null)
            return;

        if (p == null) p = mPaint;

        if (update) {

            // Set lightning start

            mPoints[0] = pStart.x;
            mPoints[1] = pStart.y;

            // Calculate offsets

            final float xo = ((pEnd.x - pStart.x)) / (mN + 1.0f);
            final float yo = ((pEnd.y - pStart.y)) / (mN + 1.0f);
            final float dist = (float) Math.sqrt(xo * xo + yo * yo);
            final float xn = -yo / dist;
            final float yn = xo / dist;

            mPoints[2] = pStart.x + 1 * xo + (scale * (xn * mValues[1]));
            mPoints[3] = pStart.y + 1 * yo + (scale * (yn * mValues[1]));

            for (int i = 1; i < mN; ++i) {
                // Each segment begins where the previous one ended, so drawLines produces one
                // connected polyline.
                mPoints[i * 4    ] = mPoints[i * 4 - 2];
                mPoints[i * 4 + 1] = mPoints[i * 4 - 1];

                mPoints[i * 4 + 2] = pStart.x + (i * xo) + (scale * (xn * mValues[i]));
                mPoints[i * 4 + 3] = pStart.y + (i * yo) + (scale * (yn * mValues[i]));
            }

            mPoints[mN * 4    ] = mPoints[mN * 4 - 2];
            mPoints[mN * 4 + 1] = mPoints[mN * 4 - 1];

            // The last segment ends exactly on pEnd, whatever the offsets are.
            mPoints[mN * 4 + 2] = pEnd.x;
            mPoints[mN * 4 + 3] = pEnd.y;
        }

        canvas.drawLines(mPoints, p);
    }
}
