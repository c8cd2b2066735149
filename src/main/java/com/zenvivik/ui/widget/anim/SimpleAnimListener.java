/*
 * No-op AnimListener, so callers override only the callbacks they need.
 */
package com.zenvivik.ui.widget.anim;

public class SimpleAnimListener implements AnimListener {

    @Override
    public void onAnimStart(boolean selected) {

    }

    @Override
    public void onAnimUpdate(boolean selected, float progress) {

    }

    @Override
    public void onAnimEnd(boolean selected) {

    }

}
