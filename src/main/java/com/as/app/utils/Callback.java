package com.as.app.utils;

import java.io.InputStream;

/**
 * The default onFailed only prints the stack trace. Override it to react to failures.
 */
public abstract class Callback {

    /**
     * 处理输入流
     * @param inputStream 输入流
     * @param contentLength 总长度
     */
    public abstract void onSuccess(InputStream inputStream, long contentLength);

    /**
     * 下载失败
     * @param exception 失败原因
     */
    public void onFailed(Throwable exception) {
        exception.printStackTrace();
    }
}
