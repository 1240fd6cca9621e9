package com.as.app.http;

/**
 * An HttpClientUtil request got no answer: bad address, no connection, timeout or a broken read.
 */
public class ConnectException extends Exception {

    public ConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
