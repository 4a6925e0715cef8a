/*
 * Lays out as a LinearLayout whose height spec is replaced by its width spec, so an exact 200px
 * width gives a 200px-tall box.
 */
package com.selriria.parking;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareBox extends LinearLayout {
    public SquareBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
