/*
 * Holds a logged-in user's session fields and carries them as JSON or through a Parcel. fromJson
 * and toJson use the same keys, with userId stored under open_id and token under auto_login_token,
 * so a user written by toJson reads back through fromJson with the same values, except that absent
 * keys come back as empty strings and false.
 */
package com.bd.ad.game.union.login;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bytedance.common.utility.g;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser implements Parcelable {

  public String token;
  public String userId;
  public String loginType;
  public String nickname;
  public String avatar;
  public boolean isLogin;
  public String mobile;
  public String thirdPartyOpenId;

  public static LoginUser fromJson(JSONObject json) {
    LoginUser loginUser = new LoginUser();
    // An empty object yields isLogin false and every string field set to empty text.
    loginUser.isLogin = json.optBoolean("is_login");
    loginUser.token = json.optString("auto_login_token","");
    loginUser.userId = json.optString("open_id");
    loginUser.loginType = json.optString("login_type");
    loginUser.nickname = json.optString("nickname","");
    loginUser.avatar = json.optString("avatar","");
    loginUser.mobile = json.optString("mobile","");
    loginUser.thirdPartyOpenId = json.optString("third_party_open_id","");
    return loginUser;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      // A null field leaves its key out, since org.json drops names put with a null value; on a
      // JSONException the keys put so far stay and the object is still returned.
      json.put("is_login", isLogin);
      json.put("open_id", userId);
      json.put("auto_login_token", token);
      json.put("login_type", loginType);
      json.put("nickname", nickname);
      json.put("avatar", avatar);
      json.put("mobile", mobile);
      json.put("third_party_open_id", thirdPartyOpenId);
    } catch (JSONException e) {
      g.b("u_app","toJson JSONException:" + Log.getStackTraceString(e));
    }
    return json;
  }

  public LoginUser() {
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here must match the read order in the Parcel constructor exactly; isLogin
    // travels as one byte between avatar and mobile.
    dest.writeString(this.token);
    dest.writeString(this.userId);
    dest.writeString(this.loginType);
    dest.writeString(this.nickname);
    dest.writeString(this.avatar);
    dest.writeByte(this.isLogin ? (byte) 1 : (byte) 0);
    dest.writeString(this.mobile);
    dest.writeString(this.thirdPartyOpenId);
  }

  protected LoginUser(Parcel in) {
    this.token = in.readString();
    this.userId = in.readString();
    this.loginType = in.readString();
    this.nickname = in.readString();
    this.avatar = in.readString();
    this.isLogin = in.readByte() != 0;
    this.mobile = in.readString();
    this.thirdPartyOpenId = in.readString();
  }

  public static final Creator<LoginUser> CREATOR = new Creator<LoginUser>() {
    @Override
    public LoginUser createFromParcel(Parcel source) {
      return new LoginUser(source);
    }

    @Override
    public LoginUser[] newArray(int size) {
      return new LoginUser[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }
}
