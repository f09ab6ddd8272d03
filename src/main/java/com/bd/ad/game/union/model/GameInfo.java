/*
 * Parses game details from JSON and returns null for a null input, unlike BannerInfo.fromJson.
 */
package com.bd.ad.game.union.model;

import org.json.JSONObject;

public class GameInfo {
    public String downloadUrl;
    public String name;
    public String packageName = "com.example.game";

    public static GameInfo fromJson(JSONObject json) {
        GameInfo gameInfo = null;
        if (json != null) {
            gameInfo = new GameInfo();
            gameInfo.name = json.optString("name");
            gameInfo.downloadUrl = json.optString("android_download_url");
            // The field default stays when package_name is missing, while a missing name or
            // download URL becomes an empty string.
            gameInfo.packageName = json.optString("package_name", gameInfo.packageName);
        }
        return gameInfo;
    }
}
