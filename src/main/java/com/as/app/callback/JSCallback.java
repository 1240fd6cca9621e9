package com.as.app.callback;

/**
 * Receives the calls a web page makes through the "app" JavaScript interface
 * (app.callFun(code, data)).
 */
public interface JSCallback {
    /**
     * @param code function code sent by the page, e.g. 100 to set the title bar
     * @param data argument sent by the page, often a JSON string
     */
    void callAppJS(int code, String data);
}
