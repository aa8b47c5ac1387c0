/*
 * An unchecked exception that carries the ConnectErrorEntity of a failed fetch, so the code that
 * catches it can read the error code and each stage's failures.
 */
package com.dradario.network.exception;

import com.dradario.network.entity.ConnectErrorEntity;

public class ConnectException extends RuntimeException {
    private final ConnectErrorEntity connectError;

    public ConnectException(String message, ConnectErrorEntity connectError) {
        super(message);
        this.connectError = connectError;
    }

    public ConnectErrorEntity getConnectError() {
        return connectError;
    }
}
