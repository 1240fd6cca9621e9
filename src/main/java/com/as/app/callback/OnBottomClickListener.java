package com.as.app.callback;

/**
 * Clicks on a BottomView tab: the tab's index and the URL the page set for it.
 */
public interface OnBottomClickListener {
    void onBottomClick(int index, String url);
}
