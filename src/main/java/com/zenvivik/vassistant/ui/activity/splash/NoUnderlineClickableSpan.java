/*
 * ClickableSpan that paints its text in a fixed color with no underline. Its onClick does nothing,
 * so subclasses override it to react to taps.
 */
package com.zenvivik.vassistant.ui.activity.splash;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class NoUnderlineClickableSpan extends ClickableSpan {
    private final int color;

    public NoUnderlineClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        // The super call applies the default link color and underline; overwriting both afterwards
        // replaces them with this span's color and no underline.
        super.updateDrawState(paint);
        paint.setColor(color);
        paint.setUnderlineText(false);
    }


    @Override
    public void onClick(@NonNull View widget) {
    }
}
