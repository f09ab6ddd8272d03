/*
 * Parses a reward record from JSON, returning null for a null input. It marks a reward as
 * exchanged by comparing its status with the shared activeStatus.
 */
package com.bd.ad.game.union.model;

import org.json.JSONObject;

public class RewardInfo {
    /**
     * Static and mutable, so changing it changes how every later fromJson call sets exchanged.
     */
    public static int activeStatus = 1; // 激活状态
    public int id;
    public String iconUrl;
    public String name;
    public String description;
    public int coin = -1;
    public boolean exchanged;

    public static RewardInfo fromJson(JSONObject json) {
        RewardInfo info = null;
        if (json != null) {
            info = new RewardInfo();
            info.id = json.optInt("id");
            info.name = json.optString("name");
            info.iconUrl = json.optString("icon");
            info.description = json.optString("description");
            // A missing coin key gives 0, not the field's -1 default, because optInt falls back to
            // 0.
            info.coin = json.optInt("coin");
            // With activeStatus at 1, status 1 gives true, while 0 or a missing status gives
            // false.
            info.exchanged = json.optInt("status") == activeStatus;
        }
        return info;
    }
}
