/*
 * Carries the title, hint, gesture icon and gesture text of one tutorial entry as final fields
 * that the constructor sets once and that are only read afterward.
 */
package com.zenvivik.vassistant.bean.item;

import android.graphics.drawable.Drawable;

public class TutorialItem {

    private final String title;
    private final String hint;
    private final Drawable gestureIcon;
    /**
     * Kept as CharSequence rather than String, so styled text with spans can pass through
     * unchanged.
     */
    private final CharSequence gestureText;

    /**
     * Constructor of TutorialItem
     * @param title             title
     * @param hint              hint
     * @param gestureIcon       gesture icon
     * @param gestureText       gesture text
     */
    public TutorialItem(String title, String hint, Drawable gestureIcon, CharSequence gestureText) {
        // No argument is checked, so null values are stored and later returned as they are.
        this.title = title;
        this.hint = hint;
        this.gestureIcon = gestureIcon;
        this.gestureText = gestureText;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public Drawable getGestureIcon() {
        return gestureIcon;
    }

    public CharSequence getGestureText() {
        return gestureText;
    }
}
