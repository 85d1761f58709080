package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Stand-in for the circle-progress library's ArcProgress (not served here): the ring with the
 * progress in percent and a text below it.
 */
public class ArcProgress extends ProgressShape {

    public String bottomText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedColor = color;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(bottomText, getWidth() / 2f, getHeight() - textSize / 2, paint);
    }
}
