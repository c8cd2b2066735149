package com.ixnoria.firmwareui.common;

/**
 * Posted on EventBus by a dialog page when one of its buttons is clicked. The tag names the page.
 */
public class DialogEvent {
    private final String mTag;
    private final boolean mPositive;

    public DialogEvent(String tag, boolean positive) {
        mTag = tag;
        mPositive = positive;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isPositive() {
        return mPositive;
    }
}
