/*
 * IOException subtype serving as the base for network failures such as ErrorCodeException.
 */
package com.bytedance.frameworks.baselib.network.error;

import java.io.IOException;

public class NetworkException extends IOException {

    public NetworkException(String message) {
        super(message);
    }
}
