package com.as.app.config;

/**
 * One row of the title bar's right-hand drop-down menu, parsed by fastjson from the page's "list"
 * array, e.g. [{"title":"Share","click":"share()"}]. The click action goes to
 * OnTitleClickListener.onTitleRightClick.
 */
public class PopupMenuItem {
    private String title;
    private String click;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }
}
