package com.as.app.view;

/**
 * Receives the index of the tapped bottom menu item.
 */
public interface OnBottomClickListener {
	/**
	 * 菜单点击事件
	 * @param position 点击项位置
	 */
	void onBottomClick(int position);
}
