/*
 * FrameLayout that always measures as a square whose side comes from the width it is given. Its
 * four constructors only forward to FrameLayout, so XML attributes and styles work as usual.
 */
package com.solmerio.sclfamily.viewholder;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout with 1:1 aspect ratio
 */

public class SquaredFrameLayout extends FrameLayout {

    public SquaredFrameLayout(Context context) {
        super(context);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The width spec stands in for the height, so a row measured at exactly 1080 pixels wide also
     * gets 1080 pixels of height, whatever height its parent allowed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MATCHES width instead of height
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
