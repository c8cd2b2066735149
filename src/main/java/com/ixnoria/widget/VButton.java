/*
 * Applies the button's own style theme, then swaps between a light and a dark background based on
 * the highLight attribute, which defaults to true when unset. Pressed, hovered and focused states
 * dim it to 0.8 alpha, and being disabled dims it to 0.5; each setter writes alpha outright, so
 * the most recent state change decides the value.
 */
package com.ixnoria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;

public class VButton extends androidx.appcompat.widget.AppCompatButton {
    // Properties
    private boolean mHighLight = false;


    public VButton(@NonNull Context context) {
        this(context, null);
    }

    public VButton(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VButton(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, R.style.VButton), attrs, defStyleAttr);
        // Attributes are resolved against the caller's theme, with R.style.VButton as the default
        // style when neither the XML nor the theme supplies a value.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VButton, defStyleAttr, R.style.VButton);
        try {
            setHighLight(a.getBoolean(R.styleable.VButton_highLight, true));
        } finally {
            a.recycle();
        }
    }

    public void setHighLight(boolean highLight) {
        mHighLight = highLight;

        // Setting a background resource applies that drawable's own padding, so the padding is
        // captured first and restored afterwards to keep any padding set in XML.
        int[] padding = new int[] {getPaddingStart(), getPaddingTop(), getPaddingEnd(), getPaddingBottom()};
        if (highLight) {
            setBackgroundResource(R.drawable.btn_bg_light);
        } else{
            setBackgroundResource(R.drawable.btn_bg_dark);
        }
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    public boolean isHighLight() {
        return mHighLight;
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setAlpha(focused ? 0.8f : 1.0f);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.8f : 1.0F);
    }

    @Override
    public void setHovered(boolean hovered) {
        super.setHovered(hovered);
        setAlpha(hovered ? 0.8F : 1.0f);
    }

    /**
     * Enabling always resets alpha to 1.0, even if the button is still pressed or hovered at that
     * moment.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0F : 0.5F);
    }
}
