/*
 * Data model that adds a user id and a title id, both strings, to BaseModel.
 */
package com.bd.ad.game.union.task.request;

import com.bd.ad.game.union.model2.BaseModel;

/**
 * Plain response model; the error fields and request ids come from BaseModel.
 */
public class UseTitleRequest extends BaseModel {
    public String uid;
    public String titleId;
}
