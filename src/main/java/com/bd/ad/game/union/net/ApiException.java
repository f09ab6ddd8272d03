/*
 * Unchecked exception carrying a numeric code, a message and an optional detail. The code stays 0
 * unless the two-argument constructor sets it.
 */
package com.bd.ad.game.union.net;

public class ApiException extends RuntimeException {
    private int code;
    private String message;
    private String detail;

    public int getCode() { return code; }

    public String getErrorMessage() { return message; }

    public void setDetail(String detail) { this.detail = detail; }

    /**
     * Leaves message null, so getErrorMessage returns null.
     */
    public ApiException() {}

    public ApiException(String message) {
        super(message);
        this.message = message;
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
