/*
 * Response model holding a uid string and a tool id.
 */
package com.bd.ad.game.union.model2;

public class Notice extends BaseModel {
    public String uid;
    public int toolId;
}
