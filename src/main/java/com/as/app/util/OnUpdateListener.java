/*
 * Callbacks reporting the start, progress and completion of a download.
 */
package com.as.app.util;

public interface OnUpdateListener {

    /**
     * 更新状态回调
     */
    public void onDownloading(int progress);


    /**
     * 进度更新完成
     */
    public void onFinishDownload();

    /**
     * 更新状态回调
     */
    public void onStartDownload();
}
