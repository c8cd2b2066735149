/*
 * Callback contract for each stage of a selected/unselected state animation.
 */
package com.zenvivik.ui.widget.anim;

public interface AnimListener {

    void onAnimStart(boolean selected);

    void onAnimUpdate(boolean selected, float progress);

    void onAnimEnd(boolean selected);

}
