// Stand-in for the LikeButton library (not served by any registry): a star that shows liked or not liked.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LikeButton extends FrameLayout {

    private final ImageView icon;

    /**
     * Taps do nothing here; the library's button toggles itself with an animation when clicked.
     */
    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setLiked(false);
    }

    public void setLiked(Boolean liked) {
        icon.setImageResource(Boolean.TRUE.equals(liked)
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        icon.setSelected(Boolean.TRUE.equals(liked));
    }
}
