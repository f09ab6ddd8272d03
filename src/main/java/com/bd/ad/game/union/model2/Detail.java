/*
 * Response model for a game's owner info, a manual flag and its banner cards, with parseList
 * building the cards from JSON.
 */
package com.bd.ad.game.union.model2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.bd.ad.game.union.model.BannerInfo;
import com.bd.ad.game.union.model.GameInfo;

public class Detail extends BaseModel {
    public GameInfo owner;
    public boolean manual;
    public List<BannerInfo> cards = new ArrayList<>();

    /**
     * A null array gives an empty list. Entries that BannerInfo.fromJson returns as null or with
     * id 0 are dropped, and the rest keep their array order.
     */
    public static List<BannerInfo> parseList(JSONArray array) {
        List<BannerInfo> list = new ArrayList<>();
        if (array == null) {
            return list;
        }

        for (int i = 0; i < array.length(); i++) {
            BannerInfo banner = BannerInfo.fromJson(array.optJSONObject(i));
            if (banner == null || banner.id == 0) {
                continue;
            }
            list.add(banner);
        }

        return list;
    }
}
