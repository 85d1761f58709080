/*
 * Holds progress, text, colours and stroke widths in shared fields and asks for a redraw after
 * each setter.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the circle-progress library's DonutProgress (not served here): a ring with its text.
 */
public class DonutProgress extends ProgressShape {

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** The progress given as text, e.g. "10" for 10%. */
    public void setDonut_progress(String percent) {
        setProgress(Float.parseFloat(percent));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public int getFinishedStrokeColor() {
        return finishedColor;
    }

    public void setFinishedStrokeWidth(float width) {
        finishedWidth = width;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        unfinishedWidth = width;
        invalidate();
    }

    public void setTextSize(float size) {
        textSize = size;
        invalidate();
    }
}
