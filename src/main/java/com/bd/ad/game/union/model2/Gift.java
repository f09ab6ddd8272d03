package com.bd.ad.game.union.model2;

import java.util.ArrayList;
import java.util.List;

import com.bd.ad.game.union.model.AchievementInfo;

/**
 * List fields start empty rather than null, so callers can iterate items without a null check.
 */
public class Gift extends BaseModel {
    public String title;
    public int count;
    public List<AchievementInfo> items = new ArrayList<>();
}
