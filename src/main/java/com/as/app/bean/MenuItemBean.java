package com.as.app.bean;

/**
 * One bottom tab: drawable resources for the normal and the selected state, and its title.
 */
public class MenuItemBean {
    private final int normalIcon;
    private final int selectedIcon;
    private final String title;

    public MenuItemBean(int normalIcon, int selectedIcon, String title) {
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.title = title;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public String getTitle() {
        return title;
    }
}
