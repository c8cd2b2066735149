/*
 * Single-line, centred, focusable and clickable button with the shared button background and a
 * foreground drawable layered over it. The shorter constructors chain to the three-argument one,
 * so every constructor applies this styling.
 */
package com.zenvivik.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.zenvivik.common.R;

import compat.ContextResources;

public class CommonButton extends AppCompatButton {
	public CommonButton(final Context context) {
		this(context, null);
	}

	public CommonButton(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonButton(final Context context, final AttributeSet attrs, final int defaultStyle) {
		super(context, attrs, defaultStyle);

		this.setFocusable(true);
		this.setClickable(true);
		this.setMaxLines(1);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundResource(R.drawable.common_bg_btn);
		// View.setForeground exists only from API 23, so this line needs that API level.
		this.setForeground(ContextResources.DrawableHelper.getDrawable(context, R.drawable.common_fg_btn));
	}

}
