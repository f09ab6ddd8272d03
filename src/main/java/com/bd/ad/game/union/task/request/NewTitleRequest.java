/*
 * Data model that adds a user id, a coin count and a list of Achievement titles to BaseModel, all
 * as public mutable fields.
 */
package com.bd.ad.game.union.task.request;

import java.util.ArrayList;
import java.util.List;

import com.bd.ad.game.union.model.Achievement;
import com.bd.ad.game.union.model2.BaseModel;

/**
 * List fields start empty rather than null, so callers can iterate titles without a null check.
 */
public class NewTitleRequest extends BaseModel {
    public String uid;
    public int coin;
    public List<Achievement> titles = new ArrayList<>();
}
