package com.bd.ad.game.union.model2;

import com.bd.ad.game.union.net.ErrorInfo;

/**
 * Every response model carries the ErrorInfo fields plus the request and trace ids.
 */
public class BaseModel extends ErrorInfo {
    public String requestId;
    public String traceId;
}
