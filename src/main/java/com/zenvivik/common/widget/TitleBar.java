/*
 * Title bar that inflates common_title_bar into itself and exposes its title text and start icon
 * views. The optional titlebar_title attribute fills the title at construction. Afterwards the
 * setters change the text, the icon image, the icon's horizontal padding and its click listener,
 * and each does nothing if its view was not found in the layout.
 */
package com.zenvivik.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvivik.common.R;

/**
 * 标题栏
 */
public class TitleBar extends ConstraintLayout {

	/**
	 * The shorter constructors chain down to the three-argument one, passing null attributes and
	 * style 0.
	 */
	public TitleBar(final Context context) {
		this(context, null);
	}

	@SuppressWarnings({"UnusedReturnValue", "UnusedDeclaration"})
	public AppCompatImageView getStartIcon() {
		return this.startIconView;
	}

	public AppCompatTextView getTvTitle() {
		return this.titleView;
	}

	/**
	 * 设置标题
	 *
	 * @param resId 标题资源id
	 */
	public final void setTitle(final int resId) {
		if (this.titleView != null) {
			this.titleView.setText(resId);
		}
	}

	/**
	 * 设置标题
	 *
	 * @param title 标题
	 */
	public void setTitle(final CharSequence title) {
		if (this.titleView != null) {
			this.titleView.setText(title);
		}
	}

	/**
	 * 设置开始Icon内部的 Padding
	 *
	 * @param padding Padding
	 */
	public void setIconPaddingHor(final int padding) {
		// Sets the same value on left and right and keeps the current top and bottom padding; for
		// example, 12 gives 12 on both sides.
		if (this.startIconView != null) {
			this.startIconView.setPadding(
					padding,
					this.startIconView.getPaddingTop(),
					padding,
					this.startIconView.getPaddingBottom());
		}
	}

	/**
	 * 设置开始图标
	 *
	 * @param resId 图标资源Id
	 */
	public void setStartIcon(final int resId) {
		if (this.startIconView != null) {
			this.startIconView.setImageResource(resId);
		}
	}

	/**
	 * 设置开始图标
	 *
	 * @param drawable drawable
	 */
	@SuppressWarnings({"UnusedReturnValue", "UnusedDeclaration"})
	public void setStartIcon(final Drawable drawable) {
		if (this.startIconView != null) {
			this.startIconView.setImageDrawable(drawable);
		}
	}

	/**
	 * 设置开始图标点击事件
	 *
	 * @param listener 点击监听
	 */
	public void setStartIconListener(final OnClickListener listener) {
		if (this.startIconView != null) {
			this.startIconView.setOnClickListener(listener);
		}
	}

	/**
	 * 构造器
	 *
	 * @param context 上下文
	 * @param attrs   属性
	 */
	public TitleBar(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造器
	 *
	 * @param context      上下文
	 * @param attrs        属性
	 * @param defaultStyle 默认样式
	 */
	public TitleBar(final Context context, final AttributeSet attrs, final int defaultStyle) {
		super(context, attrs, defaultStyle, 0);

		// Inflated with this view as root before the lookups, so findViewById can reach tv_title
		// and iv_start.
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this);

		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		final String title = typedArray.getString(R.styleable.TitleBar_titlebar_title);
		typedArray.recycle(); // 记得回收

		this.titleView = this.findViewById(R.id.tv_title);
		this.startIconView = this.findViewById(R.id.iv_start);

		// Only a present attribute sets the title; otherwise the title view keeps whatever text
		// the layout gave it.
		if (title != null) {
			this.setTitle(title);
		}
	}

	/**
	 * Assigned from findViewById, so either may be null if the layout lacks the id; the public
	 * getters return them as they are.
	 */
	public final AppCompatImageView startIconView;

	public final AppCompatTextView titleView;
}
