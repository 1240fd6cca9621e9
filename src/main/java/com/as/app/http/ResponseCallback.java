package com.as.app.http;

/**
 * The answer to one HttpClientUtil request: the HTTP status code and the body as text.
 */
public class ResponseCallback {

    public Integer stateCode;
    public String responseBody;

    public ResponseCallback(Integer stateCode, String responseBody) {
        this.stateCode = stateCode;
        this.responseBody = responseBody;
    }
}
