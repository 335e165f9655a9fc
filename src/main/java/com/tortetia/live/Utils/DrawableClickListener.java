/*
 * Callback for CustomEditText drawable taps, which reports only LEFT or RIGHT.
 */
package com.tortetia.live.Utils;

public interface DrawableClickListener {

    enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }

    void onClick(DrawablePosition target);
}
