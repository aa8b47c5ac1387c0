package com.torratix.base.http;

/**
 * The API server's reply envelope {code, msg, data}; HttpRequest checks code (200 = success) and msg
 * before the envelope reaches a callback, which reads data.
 */
public class HttpData<T> {

    private T data;

    public T getData() {
        return data;
    }
}
