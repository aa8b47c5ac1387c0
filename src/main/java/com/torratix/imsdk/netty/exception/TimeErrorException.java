package com.torratix.imsdk.netty.exception;

/** The server refused a message because the device clock is too far from its own. */
public class TimeErrorException extends Exception {

    public TimeErrorException(String message) {
        super(message);
    }
}
