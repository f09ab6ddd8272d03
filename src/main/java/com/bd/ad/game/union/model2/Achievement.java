package com.bd.ad.game.union.model2;

import org.json.JSONObject;

public class Achievement extends BaseModel {
    public String name;
    public String code;
    public boolean active;
    public Badge reward;
    public Badge bonus;

    public static class Badge {
        /**
         * Mutable static shared by every Badge; changing it alters how all later parses compute
         * unlocked.
         */
        public static int activeStatus = 1;
        public int id;
        public String icon;
        public String title;
        public String description;
        public boolean unlocked;

        /**
         * Returns null for null json, unlike Prize.Item.fromJson. A missing status reads as 0, so
         * unlocked is true only when status equals activeStatus.
         */
        public static Badge fromJson(JSONObject json) {
            Badge badge = null;
            if (json != null) {
                badge = new Badge();
                badge.id = json.optInt("id");
                badge.icon = json.optString("icon");
                badge.title = json.optString("title");
                badge.description = json.optString("description");
                badge.unlocked = json.optInt("status") == activeStatus;
            }
            return badge;
        }
    }
}
