// Stand-in for the AnimatedCircleLoadingView library, which no reachable registry serves: a plain
// progress circle with the members the app calls. Not the library's code.
package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCircleLoadingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPercent;
    private boolean mRunning;
    private boolean mDone;

    /**
     * The attrs only reach View here, so layout attributes such as animCircleLoadingView_mainColor
     * are not read; the library's view takes its main, secondary and text colours from them.
     */
    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(12);
    }

    public void startDeterminate() {
        mRunning = true;
        mDone = false;
        setPercent(0);
    }

    public void setPercent(int percent) {
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getPercent() {
        return mPercent;
    }

    public void stopOk() {
        mRunning = false;
        mDone = true;
        setPercent(100);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isDone() {
        return mDone;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, mPaint);
        mPaint.setColor(mDone ? Color.rgb(46, 125, 50) : Color.WHITE);
        canvas.drawArc(oval, -90, 360f * mPercent / 100, false, mPaint);
    }
}
