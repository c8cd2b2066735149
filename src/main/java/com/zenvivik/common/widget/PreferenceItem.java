/*
 * Settings row built in code as a ConstraintLayout: a title on the start side, and a hint and an
 * arrow icon both pinned to the end. Title and hint text come from the item_title and item_hint
 * attributes. Hint and icon start invisible until setHintVisible or setRightIconVisible shows
 * them. Each child is assigned to its field before any setter touches it, because the setters
 * dereference those fields.
 */
package com.zenvivik.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;

import com.zenvivik.common.R;

/**
 * 设置项
 */
public class PreferenceItem extends ConstraintLayout {
	/**
	 * 构造器
	 *
	 * @param context 上下文
	 */
	public PreferenceItem(final Context context) {
		// Both shorter constructors chain to the three-argument one, passing null attributes and
		// style 0.
		this(context, null);
	}

	/**
	 * 设置标题
	 *
	 * @param title 标题
	 */
	public void setTitle(final String title) {
		this.titleView.setText(title);
	}

	/**
	 * 设置提示
	 *
	 * @param hint 提示
	 */
	public void setHint(final String hint) {
		this.hintView.setText(hint);
	}

	/**
	 * 设置提示可见性
	 *
	 * @param visible 是否可见
	 */
	public void setHintVisible(final boolean visible) {
		// INVISIBLE rather than GONE keeps the hint's space, so the row does not shift when the
		// hint toggles.
		this.hintView.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	/**
	 * 设置右侧图标可见性
	 *
	 * @param visible 是否可见
	 */
	public void setRightIconVisible(final boolean visible) {
		// A hidden icon keeps its width, and the title's end constraint relies on that width.
		this.iconView.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	/**
	 * 构造器
	 *
	 * @param context 上下文
	 * @param attrs   属性
	 */
	public PreferenceItem(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造器
	 *
	 * @param context      上下文
	 * @param attrs        属性
	 * @param defaultStyle 默认样式
	 */
	public PreferenceItem(final Context context, final AttributeSet attrs, final int defaultStyle) {
		super(context, attrs, defaultStyle, 0);

		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItem);
		// Either string is null when its attribute is absent, and the later setTitle or setHint
		// call then sets null text.
		final String title = typedArray.getString(R.styleable.PreferenceItem_item_title);
		final String hint = typedArray.getString(R.styleable.PreferenceItem_item_hint);
		typedArray.recycle(); // 记得回收

		/*
		 * 初始化右侧图标
		 */
		this.iconView = new AppCompatImageView(context);
		// The icon needs a generated id because the title constrains its end to the icon by id.
		this.iconView.setId(View.generateViewId());
		this.iconView.setImageResource(R.drawable.common_ic_arrow);

		final Constraints.LayoutParams iconLayoutParams = new Constraints.LayoutParams(
				this.getResources().getDimensionPixelSize(R.dimen.common_preference_item_icon_width),
				this.getResources().getDimensionPixelSize(R.dimen.common_preference_item_icon_height)
		);
		iconLayoutParams.setMarginEnd(this.getResources().getDimensionPixelSize(R.dimen.common_preference_item_icon_margin_end));
		// Tying top, bottom and end to the parent centres the icon vertically at the end edge.
		iconLayoutParams.topToTop = ConstraintSet.PARENT_ID;
		iconLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
		iconLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
		this.setRightIconVisible(false);
		this.addView(this.iconView, iconLayoutParams);

		/*
		 * 初始化提示
		 */
		this.hintView = new AppCompatTextView(context);
		this.hintView.setTextAppearance(R.style.CommonPreferenceItemHint);

		// A height of 0 with top and bottom tied to the parent stretches the hint to the full row
		// height; its width wraps the text.
		final Constraints.LayoutParams hintLayoutParams = new Constraints.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 0
		);
		// Reuses the icon's end margin, so the hint sits at the same end position as the icon and
		// the two can overlap.
		hintLayoutParams.setMarginEnd(this.getResources().getDimensionPixelSize(R.dimen.common_preference_item_icon_margin_end));
		hintLayoutParams.topToTop = ConstraintSet.PARENT_ID;
		hintLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
		hintLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
		this.setHintVisible(false);
		this.setHint(hint);
		this.addView(this.hintView, hintLayoutParams);

		/*
		 * 初始化标题
		 */
		this.titleView = new AppCompatTextView(context);
		this.titleView.setTextAppearance(R.style.CommonPreferenceItemTitle);

		// Width 0 stretches the title from the parent start to the icon's start, less its start and
		// end margins.
		final Constraints.LayoutParams titleLayoutParams = new Constraints.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		titleLayoutParams.setMarginStart(this.getResources().getDimensionPixelSize(R.dimen.common_preference_item_title_margin_start));
		titleLayoutParams.setMarginEnd(this.getResources().getDimensionPixelSize(R.dimen.common_preference_item_title_margin_end));
		titleLayoutParams.startToStart = ConstraintSet.PARENT_ID;
		titleLayoutParams.topToTop = ConstraintSet.PARENT_ID;
		// The title ends at the icon's start, not the hint's, so the hint's width never narrows
		// the title.
		titleLayoutParams.endToStart = this.iconView.getId();
		titleLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
		this.setTitle(title);
		this.addView(this.titleView, titleLayoutParams);
	}

	/**
	 * Assigned once in the three-argument constructor; they are public, so callers can restyle the
	 * child views directly.
	 */
	public final AppCompatTextView titleView;

	public final AppCompatTextView hintView;

	public final AppCompatImageView iconView;

}
