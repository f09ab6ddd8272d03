/*
 * Response model listing reward tools, with parseList turning a JSON array into that list.
 */
package com.bd.ad.game.union.model2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.bd.ad.game.union.model.RewardInfo;

public class Campaign extends BaseModel {
    public boolean manual;
    public List<RewardInfo> tools = new ArrayList<>();

    /**
     * Returns a new list, empty for a null array, that skips entries RewardInfo.fromJson returns
     * as null or with id 0. For example, ids [3, 0, 7] yield two tools.
     */
    public static List<RewardInfo> parseList(JSONArray array) {
        List<RewardInfo> list = new ArrayList<>();
        if (array == null) {
            return list;
        }

        for (int i = 0; i < array.length(); i++) {
            RewardInfo tool = RewardInfo.fromJson(array.optJSONObject(i));
            if (tool == null || tool.id == 0) {
                continue;
            }
            list.add(tool);
        }

        return list;
    }
}
