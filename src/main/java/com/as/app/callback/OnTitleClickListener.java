package com.as.app.callback;

/**
 * Clicks on TitleBar. The left and right callbacks get the click action the page set for that
 * slot (a URL or a JavaScript statement; it may be empty).
 */
public interface OnTitleClickListener {
    void onTitleLeftClick(String action);

    void onTitleRightClick(String action);

    /** The close button (tv_exit_btn) was clicked. */
    void onExitClick();
}
