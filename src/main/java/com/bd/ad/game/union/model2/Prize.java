/*
 * Response model for a reward: its type, reward id, uid and the items it lists, each item built
 * from JSON by Item.fromJson.
 */
package com.bd.ad.game.union.model2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Prize extends BaseModel {
    /**
     * Stays 1 unless parsing assigns another type.
     */
    public int type = 1;
    public int rewardId;
    public String uid;
    public List<Item> items = new ArrayList<>();

    public static class Item {
        public String icon;
        public String name;
        public String count;
        public long id;

        /**
         * Never returns null. A null json gives an Item with null strings and id 0, while absent
         * keys read as empty strings and id 0.
         */
        public static Item fromJson(JSONObject json) {
            Item item = new Item();
            if (json != null) {
                item.icon = json.optString("icon");
                item.name = json.optString("name");
                item.count = json.optString("count");
                item.id = json.optLong("id");
            }
            return item;
        }
    }
}
