package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circle-progress library (not served here): the drawing its three views share.
 * A ring of the unfinished colour, the finished part of it as an arc, and a text in the middle.
 */
abstract class ProgressShape extends View {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF bounds = new RectF();
    int finishedColor = Color.rgb(66, 145, 241);
    int unfinishedColor = Color.rgb(204, 204, 204);
    int textColor = Color.BLACK;
    float finishedWidth = 10;
    float unfinishedWidth = 10;
    float textSize = 36;
    float progress;
    String text;

    ProgressShape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text drawn in the middle: the one set, else the progress in percent. */
    String label() {
        return text != null ? text : Math.round(progress) + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(finishedWidth, unfinishedWidth);
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unfinishedColor);
        paint.setStrokeWidth(unfinishedWidth);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(finishedColor);
        paint.setStrokeWidth(finishedWidth);
        canvas.drawArc(bounds, -90, 360 * progress / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label(), getWidth() / 2f, getHeight() / 2f + textSize / 3, paint);
    }

    public void setFinishedStrokeColor(int color) {
        finishedColor = color;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }
}
