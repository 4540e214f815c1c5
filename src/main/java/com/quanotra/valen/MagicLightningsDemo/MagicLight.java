/*
 * A glow point that eases toward a target position and a target colour. SetTarget and
 * SetTargetColor set the goals, while SetState jumps straight to a position and colour. Each Move
 * call advances both by one step, so Move is called once per frame before Draw.
 */
package com.quanotra.valen.MagicLightningsDemo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

public class MagicLight {
    public  PointF mPos = new PointF(-1, -1);
    public  float mSpeed = 0;

    private int mColor = 0;
    private PointF mTarget = new PointF(-1, -1);
    private int mTargetColor = 0;
    private int mLastColor = 0;

    public MagicLight() {
    }


    public void SetTarget(float x, float y, float speed) {
        mTarget.set(x, y);
        mSpeed = speed;
    }

    public void SetTargetColor(int color) {
        mTargetColor = color;
    }

    public int GetColor() {
        return mColor;
    }

    float GetLength() {
        return PointF.length(mPos.x - mTarget.x, mPos.y - mTarget.y);
    }

    public void SetState(float x, float y, int color) {
        mPos.set(x, y);
        mColor = color;
    }

    // Step towards the target position and fade the color towards the target color
    public void Move(boolean accell) {
        float dx = mTarget.x - mPos.x;
        float dy = mTarget.y - mPos.y;

        // Dividing by dl makes the step mSpeed long along the direction to the target. Clamping dl
        // to at least 1 avoids dividing by zero at the target, and a point between 1 and mSpeed
        // away can step past it.
        float dl = Math.max(1, PointF.length(dx, dy));
        // With accell, dl is capped at 120 - 5·mSpeed, which speeds up far moves. Speed 4 caps dl
        // at 100, so at distance 300 the step is 4·300/100 = 12.
        if (accell)
            dl = Math.min (120.0f - (mSpeed * 5), dl);

        mPos.x += mSpeed * dx / (dl);
        mPos.y += mSpeed * dy / (dl);

        int a = Color.alpha(mColor);
        int r = Color.red(mColor);
        int g = Color.green(mColor);
        int b = Color.blue(mColor);

        int ta = Color.alpha(mTargetColor);
        int tr = Color.red(mTargetColor);
        int tg = Color.green(mTargetColor);
        int tb = Color.blue(mTargetColor);

        int aGap = (ta - a);
        int rGap = (tr - r);
        int gGap = (tg - g);
        int bGap = (tb - b);

        // Integer division: a gap of 90 moves 3 per call, gaps of 2 to 29 move 1, and a gap of 1
        // or less snaps to the target.
        if (Math.abs(a - ta) > 1)
            a += aGap / 30 != 0 ? aGap / 30 : Integer.signum(aGap);
        else
            a = ta;

        if (Math.abs(r - tr) > 1)
            r += rGap / 30 != 0 ? rGap / 30 : Integer.signum(rGap);
        else
            r = tr;

        if (Math.abs(g - tg) > 1)
            g += gGap / 30 != 0 ? gGap / 30 : Integer.signum(gGap);
        else
            g = tg;

        if (Math.abs(b - tb) > 1)
            b += bGap / 30 != 0 ? bGap / 30 : Integer.signum(bGap);
        else
            b = tb;

        mColor = Color.argb(a, r, g, b);
    }

    /**
     * The glow circle of radius size is drawn first, then the core of a third of that radius over
     * it; each call overwrites both paints' colours.
     */
    public void Draw(Canvas canvas, float size, Paint paintCenter, Paint paintGlow) {
        final float coreSize = size / 3.0f;

        paintCenter.setColor(0xFFEEEEFF);
        paintGlow.setColor(mColor);
        canvas.drawCircle(mPos.x, mPos.y, size, paintGlow);
        canvas.drawCircle(mPos.x, mPos.y, coreSize, paintCenter);
    }

}
