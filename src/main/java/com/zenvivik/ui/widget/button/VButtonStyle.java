/*
 * Button shapes, in the ordinal order that VButtonContext reads from the style attribute.
 */
package com.zenvivik.ui.widget.button;

public enum VButtonStyle {
  OVAL_SMALL,
  OVAL_NORMAL,
  RECTANGLE
}
