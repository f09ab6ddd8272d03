package com.bd.ad.game.union.model2;

import com.bd.ad.game.union.net.ErrorInfo;

/**
 * Every response model carries the ErrorInfo fields plus the user's open id and access token.
 */
public class BaseModel extends ErrorInfo {
    public String userId;
    public String token;
}
