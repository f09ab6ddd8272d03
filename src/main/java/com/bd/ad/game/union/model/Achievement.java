/*
 * Plain data object for one achievement entry. fromJson fills it from a JSON object, and
 * isWeekValid reads its expiry text.
 */
package com.bd.ad.game.union.model;

import android.util.Log;

import com.bytedance.common.utility.g;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class Achievement {
    public int id;
    public String icon;
    public String name;         // 成就名称
    public String description;  // 成就描述
    public boolean obtained; // 是否完成
    public boolean using;       // 是否使用中
    public String expiredAt;    // 失效时间 yyyy-MM-dd
    public int type;
    public int required;        // 需要达成的次数
    public int current;         // 当前进度，完成次数
    public int coin;            // 奖励金币
    public String progress; // 任务进度

    /**
     * True only when expiredAt parses as yyyy-MM-dd with a year below 9999. A year of 9999 or more
     * gives false. Null, empty or unparsable text is logged and also gives false.
     */
    public boolean isWeekValid() {
        // A new formatter per call, because SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse reads from the start of the string and is lenient by default, so trailing text
            // is ignored and out-of-range months or days roll over, possibly into the next year.
            Date date = simpleDateFormat.parse(this.expiredAt);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Today's date plays no part; only the parsed year is compared with 9999.
            return calendar.get(Calendar.YEAR) < 9999;
        } catch (Exception e) {
            g.e("u-app", "isWeekValid" + Log.getStackTraceString(e));
            return false;
        }
    }

    public static Achievement fromJson(JSONObject json) {
        Achievement info = null;
        // A null object gives null, not an empty Achievement.
        if (json != null) {
            info = new Achievement();
            // Missing keys become 0 for ints and an empty string for strings. An empty expiredAt
            // then makes isWeekValid return false.
            info.id = json.optInt("id");
            info.icon = json.optString("icon");
            info.name = json.optString("name");
            info.description = json.optString("description");
            // Flags are 1 for true. Any other value or a missing key gives false.
            info.obtained = json.optInt("status") == 1;
            info.using = json.optInt("using") == 1;
            info.expiredAt = json.optString("expired_at");
            info.type = json.optInt("type");
            info.required = json.optInt("required");
            info.current = json.optInt("current");
            info.coin = json.optInt("coin");
            info.progress = json.optString("progress");
        }
        return info;
    }
}
