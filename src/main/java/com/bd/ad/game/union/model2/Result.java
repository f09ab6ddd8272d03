/*
 * Response model holding a list of user profiles and a manual flag.
 */
package com.bd.ad.game.union.model2;

import java.util.ArrayList;
import java.util.List;

import com.bd.ad.game.union.model.UserProfile;

public class Result extends BaseModel {
    public List<UserProfile> entries = new ArrayList<>();
    public boolean manual;
}
