/*
 * Network failure that carries an integer status code, fixed at construction, alongside its
 * message.
 */
package com.bytedance.frameworks.baselib.network.error;

public class ErrorCodeException extends NetworkException {

    private final int statusCode;

    public ErrorCodeException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
