/*
 * Parses a banner record from JSON. fromJson never returns null, and a null input gives a banner
 * with all default values.
 */
package com.bd.ad.game.union.model;

import org.json.JSONObject;

public class BannerInfo {
    public int id;
    public boolean top; // 放在标题之前，0 否 1是
    public String background;  // 背景图片url
    public String url;  // 点击url

    public static BannerInfo fromJson(JSONObject json) {
        BannerInfo banner = new BannerInfo();
        if (json != null) {
            banner.id = json.optInt("id");
            // Only an exact 1 sets top, while 0, 2 or a missing key all give false.
            banner.top = json.optInt("before_title") == 1;
            banner.background = json.optString("background");
            banner.url = json.optString("click_url");
        }
        return banner;
    }
}
