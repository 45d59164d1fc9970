/*
 * Keeps one user record as a single Gson JSON string under one key of a private SharedPreferences
 * file. save writes that string, getLocalUserInfo reads it back, and clearLocalUserInfo removes
 * it. Each of the three gets the context from BaseApplication; without a context, save and clear
 * do nothing and getLocalUserInfo returns null. Gson fills the fields by their names. Only status,
 * balance and freeNumber have setters, so a caller can change those on a loaded copy and save it
 * again.
 */
package com.dortato.generatedcomics.data;

import android.content.Context;

import com.dortato.common.base.BaseApplication;
import com.google.gson.Gson;

/**
 * The signed-in user as user/login/info returns it, also kept locally as JSON: a saved user is
 * what the screens treat as "logged in". status is true for a VIP member.
 */
public class UserLoginInfo {

    private static final String PREFS = "user_info";
    private static final String KEY_USER = "user";

    public boolean status;
    private String userId;
    private String username;
    private String nickName;
    private String avatar;
    private String balance;
    /**
     * Boxed Integer, so a field missing from the JSON stays null instead of reading as 0.
     */
    private Integer freeNumber;
    private String durationType;
    private Integer durationValue;
    private String endTime;

    public static UserLoginInfo getLocalUserInfo() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return null;
        }
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER, null);
        // When nothing is stored this returns null. Gson matches fields by name, so renaming a
        // field drops its value from copies saved earlier.
        return json == null ? null : new Gson().fromJson(json, UserLoginInfo.class);
    }

    public static void save(UserLoginInfo info) {
        Context context = BaseApplication.getContext();
        if (context == null || info == null) {
            return;
        }
        // apply writes to disk in the background, but a read right after this already sees the new
        // value in memory.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_USER, new Gson().toJson(info)).apply();
    }

    public static void clearLocalUserInfo() {
        Context context = BaseApplication.getContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_USER).apply();
        }
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public Integer getFreeNumber() {
        return freeNumber;
    }

    public void setFreeNumber(Integer freeNumber) {
        this.freeNumber = freeNumber;
    }

    public String getDurationType() {
        return durationType;
    }

    public Integer getDurationValue() {
        return durationValue;
    }

    public String getEndTime() {
        return endTime;
    }
}
