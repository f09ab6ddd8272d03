package com.bd.ad.game.union.model2;

import java.util.ArrayList;
import java.util.List;

import com.bd.ad.game.union.model.AchievementInfo;

/**
 * entries starts empty rather than null, so callers can iterate without a null check.
 */
public class Profile extends BaseModel {
    public String name;
    public int version;
    public List<AchievementInfo> entries = new ArrayList<>();
}
