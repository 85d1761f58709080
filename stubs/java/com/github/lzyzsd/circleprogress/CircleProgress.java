package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the circle-progress library's CircleProgress (not served here): the ring with a
 * prefix before the percentage.
 */
public class CircleProgress extends ProgressShape {

    public String prefixText = "";

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFinishedColor(int color) {
        finishedColor = color;
        invalidate();
    }

    public void setUnfinishedColor(int color) {
        unfinishedColor = color;
        invalidate();
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        invalidate();
    }

    @Override
    String label() {
        return prefixText + super.label();
    }
}
