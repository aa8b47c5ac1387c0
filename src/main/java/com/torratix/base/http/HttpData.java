package com.torratix.base.http;

/**
 * The API server's reply envelope: code 200 is success, any other code comes with msg.
 */
public class HttpData<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
