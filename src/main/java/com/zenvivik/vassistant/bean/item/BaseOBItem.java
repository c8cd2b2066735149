/*
 * Base for onboarding pages: each subclass fixes its view type through getItemType, and position,
 * beta flag, title and content are plain mutable fields set after construction.
 */
package com.zenvivik.vassistant.bean.item;

/**
 * One onboarding page. getItemType gives the view type: 1 image, 2 video, 3 end.
 */
public abstract class BaseOBItem {

    /**
     * Stays 0 until setPosition is called.
     */
    private int position;
    private boolean beta;
    private String title;
    private String content;

    /**
     * Abstract, so every page kind returns its own type number.
     */
    public abstract int getItemType();

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isBeta() {
        return beta;
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
