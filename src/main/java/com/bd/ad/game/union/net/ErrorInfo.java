/*
 * Result code and message shared by response models and set by request tasks when a call fails.
 */
package com.bd.ad.game.union.net;

public class ErrorInfo {
    public int code;
    public String message;
}
