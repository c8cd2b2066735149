/*
 * A menu row whose MenuType is fixed when it is built, while its icon and title are set
 * afterwards.
 */
package com.zenvivik.vassistant.bean.item;

import com.zenvivik.common.base.BaseItem;

/**
 * One row of the menu list: its type, icon and title.
 */
public class MenuItem extends BaseItem {

    /**
     * Final, so a row never changes its type; iconRes stays 0 and title stays null until their
     * setters run.
     */
    private final MenuType menuType;
    private int iconRes;
    private String title;

    public MenuItem(MenuType menuType) {
        this.menuType = menuType;
    }

    public MenuType getMenuType() {
        return menuType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
