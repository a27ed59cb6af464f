/*
 * Holds a user's open id, username, token, state code, authentication flag and birthday, set only
 * in the constructor, and converts them to and from a flat JSON object. toJsonStr and fromJsonStr
 * use the same six keys, and each logs and returns null if anything throws.
 */
package com.rensavex.open;

import com.rensavex.common.util.JsonUtils;
import com.rensavex.common.util.Logger;

import org.json.JSONObject;

public class MyUserInfo {

  /**
   * The reader looks up exactly the keys the writer uses, so these names must stay the same in
   * both methods or saved strings stop mapping back to their fields.
   */
  private final static String OPEN_ID_KEY = "OpenId";
  private final static String IS_AUTHENTICATED_KEY = "IsAuthenticated";
  private final static String BIRTHDAY_KEY = "Birthday";
  private final static String KEY_TOKEN = "Token";
  private final static String STATE_KEY = "State";
  private final static String USERNAME_KEY = "UserName";

  private final static String TAG = Logger.tag("MyUserInfo");
  private String openId;
  private String username;
  private String token;

  /**
   * A numeric status code stored and serialized unchanged; nothing in this class gives its values
   * a meaning.
   */
  private int state;
  private boolean authenticated;
  private String birthday;

  public MyUserInfo(String openId, String username, String token,
      int state, boolean isAuthenticated,
      String birthday) {
    this.openId = openId;
    this.username = username;
    this.token = token;
    this.state = state;
    this.authenticated = isAuthenticated;
    this.birthday = birthday;
  }


  public String getOpenId() {
    return openId;
  }

  public String getUsername() {
    return username;
  }

  public String getToken() {
    return token;
  }


  public int getState() {
    return state;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  public String getBirthday() {
    return birthday;
  }

  @Override
  public String toString() {
    return "MyUserInfo{" +
        "openId='" + openId + '\'' +
        ", username='" + username + '\'' +
        ", token='" + token + '\'' +
        ", state=" + state +
        ", isAuthenticated=" + authenticated +
        ", birthday='" + birthday + '\'' +
        '}';
  }

  /**
   * Puts one entry per field and returns the text, such as {"OpenId":"a1","State":2,...}. With
   * org.json, putting a null value removes that key, so null strings are left out. Callers must
   * check for a null return.
   */
  public String toJsonStr() {
    try {
      final JSONObject jsonObject = new JSONObject();
      jsonObject.put(OPEN_ID_KEY, openId);
      jsonObject.put(USERNAME_KEY, username);
      jsonObject.put(KEY_TOKEN, token);
      jsonObject.put(STATE_KEY, state);
      jsonObject.put(IS_AUTHENTICATED_KEY, authenticated);
      jsonObject.put(BIRTHDAY_KEY, birthday);
      return jsonObject.toString();
    } catch (Exception e) {
      Logger.error(TAG, "toJson: error: ", e);
      return null;
    }
  }


  /**
   * Parses text made by toJsonStr into a new instance. Malformed JSON makes the JSONObject
   * constructor throw, which is logged and turned into a null result.
   */
  public static MyUserInfo fromJsonStr(String jsonStr) {

    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      String openId = JsonUtils.getString(jsonObject, OPEN_ID_KEY);
      String username = JsonUtils.getString(jsonObject, USERNAME_KEY);
      String token = JsonUtils.getString(jsonObject, KEY_TOKEN);
      int state = JsonUtils.getInt(jsonObject, STATE_KEY);
      boolean isAuthenticated = JsonUtils
          .getBoolean(jsonObject, IS_AUTHENTICATED_KEY);
      String birthday = JsonUtils.getString(jsonObject, BIRTHDAY_KEY);

      return new MyUserInfo(openId, username, token, state,
          isAuthenticated, birthday);
    } catch (Exception e) {
      Logger.error(TAG, "fromJsonStr: error: ", e);
      return null;
    }

  }


}
