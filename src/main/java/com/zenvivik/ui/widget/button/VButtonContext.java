/*
 * Context wrapper that picks a button theme from the style attribute and applies it, so views
 * created with it resolve their attributes against that theme.
 */
package com.zenvivik.ui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.zenvivik.ui.R;

public class VButtonContext extends ContextThemeWrapper {

  public VButtonContext(Context base, AttributeSet attrs, int defStyleAttr) {
    // super must run first, so the theme is set afterwards from a value computed on the base
    // context.
    super(base, 0);
    setTheme(themeResId(base, attrs, defStyleAttr));
  }

  @StyleRes private int themeResId(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
    int themeResId;
    TypedArray typedArray =
        context.getTheme().obtainStyledAttributes(attrs, R.styleable.VButton2, defStyleAttr, R.style.VButtonOvalNormal);
    try {
      // The attribute must hold 0 to 2, an ordinal of VButtonStyle. OVAL_NORMAL is used when the
      // attribute is absent, and RECTANGLE goes to the default branch, which uses a style from
      // another library's resources.
      int index = typedArray.getInt(R.styleable.VButton2_style, VButtonStyle.OVAL_NORMAL.ordinal());
      VButtonStyle style = VButtonStyle.values()[index];
      switch (style) {
        case OVAL_SMALL:
          themeResId = R.style.VButtonOvalSmall;
          break;
        case OVAL_NORMAL:
          themeResId = R.style.VButtonOvalNormal;
          break;
        default:
          themeResId = com.ixnoria.widget.R.style.VButton;
          break;
      }
    } finally {
      typedArray.recycle();
    }
    return themeResId;
  }
}
