/*
 * Parses a user profile from JSON and keeps the source object. isValid tells whether an id was
 * found.
 */
package com.bd.ad.game.union.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserProfile {
    public String uid;
    public String nickname;
    public String avatar;
    public String registerTime;
    public int grade;
    public String title;
    public String titleIcon;
    public JSONObject json;

    public boolean isValid() {
        // A missing game_open_id parses to an empty string, so that profile is invalid, as is one
        // built directly with uid left null.
        return !TextUtils.isEmpty(uid);
    }

    public static UserProfile fromJson(JSONObject json) {
        UserProfile profile = null;
        if (json != null) {
            profile = new UserProfile();
            // The passed object is stored by reference, so later changes to it show through json.
            profile.json = json;
            profile.uid = json.optString("game_open_id");
            profile.nickname = json.optString("nickname");
            profile.avatar = json.optString("avatar");
            profile.registerTime = json.optString("register_time");
            // A missing grade parses as 0.
            profile.grade = json.optInt("grade");
            profile.title = json.optString("title");
            profile.titleIcon = json.optString("title_icon");
        }
        return profile;
    }
}
