/*
 * Drawable taps are found in onTouchEvent from the x position on release, compared with the
 * padding areas that hold the compound drawables, and are passed to the one registered listener.
 */
package com.tortetia.live.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

// A TextInputEditText that reports a tap on its left or right compound drawable.
public class CustomEditText extends TextInputEditText {

    private DrawableClickListener drawableClickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener drawableClickListener) {
        this.drawableClickListener = drawableClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release with a listener set is checked; TOP and BOTTOM are never reported.
        if (event.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
            Drawable[] drawables = getCompoundDrawables();
            float x = event.getX();
            DrawableClickListener.DrawablePosition target = null;
            // Index 2 is the right drawable and 0 the left. The right side is tested first, so it
            // wins if the areas overlap. For example, width 400 with total right padding 60 sends
            // any x of 340 or more to RIGHT.
            if (drawables[2] != null && x >= getWidth() - getTotalPaddingRight()) {
                target = DrawableClickListener.DrawablePosition.RIGHT;
            } else if (drawables[0] != null && x <= getTotalPaddingLeft()) {
                target = DrawableClickListener.DrawablePosition.LEFT;
            }
            if (target != null) {
                // The tap belongs to the drawable: the field itself does not handle it as a click.
                event.setAction(MotionEvent.ACTION_CANCEL);
                drawableClickListener.onClick(target);
            }
        }
        // Super still receives the event, which is now a cancel when a drawable was hit.
        return super.onTouchEvent(event);
    }
}
