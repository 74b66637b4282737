/*
 * Makes an image view square when its layout fixes the width but not the height. The height copies
 * the width, capped by an at-most height limit, and every other combination of modes is measured
 * normally by the base class.
 */
package com.mellelio.animalsounds.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {

        super(context);

    }

    public SquareImageView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {

            int width = MeasureSpec.getSize(widthMeasureSpec);

            // With width exactly 300 and height at most 200, the view becomes 300 by 200; with
            // height unspecified it becomes 300 by 300.
            int height = heightMode == MeasureSpec.AT_MOST ? Math.min(width, MeasureSpec.getSize(heightMeasureSpec)) : width;

            setMeasuredDimension(width, height);

        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }

    }

}
