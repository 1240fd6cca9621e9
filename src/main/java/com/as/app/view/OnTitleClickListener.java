package com.as.app.view;

/**
 * Callbacks for the title bar's left button, right menu items and close.
 */
public interface OnTitleClickListener {
	/**
	 * 左侧按钮被点击
	 * @param text 按钮文本
	 */
	void onTitleLeftClick(String text);

	/**
	 * 右菜单项按钮被点击
	 * @param position 菜单位置
	 */
	void onTitleRightClick(int position);

	/** 关闭按钮被点击 */
	void onExitClick();
}
