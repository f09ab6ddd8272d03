package com.bd.ad.game.union.model2;

import org.json.JSONObject;

public class Achievement extends BaseModel {
    public boolean manual;
    public Badge dailyReward;
    public Badge randomReward;

    public static class Badge {
        /**
         * Mutable static shared by every Badge; changing it alters how all later parses compute
         * drawn.
         */
        public static int activeStatus = 1;
        public int id;
        public String iconUrl;
        public String title;
        public String desc;
        public boolean drawn;

        /**
         * Returns null for null json, unlike Prize.Item.fromJson. A missing status reads as 0, so
         * drawn is true only when status equals activeStatus.
         */
        public static Badge fromJson(JSONObject json) {
            Badge badge = null;
            if (json != null) {
                badge = new Badge();
                badge.id = json.optInt("id");
                badge.iconUrl = json.optString("icon");
                badge.title = json.optString("title");
                badge.desc = json.optString("description");
                badge.drawn = json.optInt("status") == activeStatus;
            }
            return badge;
        }
    }
}
