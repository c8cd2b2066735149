/*
 * Button that wraps its context in VButtonContext, so the theme chosen by the style attribute is
 * in place before the superclass reads any attributes; it then reads a highLight flag that
 * defaults to true. The focus, press, hover and enabled setters each set the view's alpha
 * directly, so whichever of them ran last decides the current transparency.
 */
package com.zenvivik.ui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zenvivik.ui.R;

public class VButton2 extends AppCompatButton {

  private boolean mHighLight = false;

  public VButton2(Context context, AttributeSet attrs, int defStyleAttr) {
    // The wrapped context has to go to super, because the superclass resolves its appearance from
    // the context it is given.
    super(new VButtonContext(context, attrs, defStyleAttr), attrs, defStyleAttr);

    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
        R.styleable.VButton2, defStyleAttr, R.style.VButtonOvalNormal);

    try {
      setHighLight(typedArray.getBoolean(R.styleable.VButton2_highLight, true));
    } finally {
      typedArray.recycle();
    }
  }

  public VButton2(Context context) {
    this(context, null);
  }

  public VButton2(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * 按钮高亮
   * @param highLight 是否高亮
   */
  public void setHighLight(boolean highLight) {
    this.mHighLight = highLight;
  }

  public boolean isHighLight() {
    return mHighLight;
  }

  /**
   * 获取焦点时降低透明度
   */
  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

    setAlpha(gainFocus ? 0.8f : 1f);
  }

  /**
   * 按下时降低透明度
   */
  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    setAlpha(pressed ? 0.8f : 1f);
  }

  /**
   * 鼠标悬停时降低透明度
   */
  @Override
  public void setHovered(boolean hovered) {
    super.setHovered(hovered);
    setAlpha(hovered ? 0.8f : 1f);
  }

  /**
   * 按钮使能状态，改变透明度
   * @param enabled 是否使能
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // A disabled button drops to alpha 0.5, lower than the 0.8 used for focus, press and hover.
    setAlpha(enabled ? 1f : 0.5f);
  }
}
