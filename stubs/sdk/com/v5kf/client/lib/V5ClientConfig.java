// Stand-in for the V5KF SDK's lib.V5ClientConfig (not served here): holds the customer settings the
// app gives it; nothing is sent anywhere.
package com.v5kf.client.lib;

import android.content.Context;

import org.json.JSONObject;

public class V5ClientConfig {

    public static String FILE_PROVIDER;

    private static V5ClientConfig sInstance;

    private boolean showLog;
    private int logLevel;
    private String openId;
    private String nickname;
    private String avatar;
    private String deviceToken;
    private int gender;
    private int vip;
    private boolean defaultServiceByWorker;
    private JSONObject baseInfo;
    private JSONObject userInfo;

    public static synchronized V5ClientConfig getInstance(Context context) {
        if (sInstance == null) sInstance = new V5ClientConfig();
        return sInstance;
    }

    /** The SDK sends the user info again at the next connection; there is none here. */
    public void shouldUpdateUserInfo() {
    }

    public boolean isShowLog() { return showLog; }
    public void setShowLog(boolean showLog) { this.showLog = showLog; }

    public int getLogLevel() { return logLevel; }
    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }

    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getDeviceToken() { return deviceToken; }
    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }

    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }

    public int getVip() { return vip; }
    public void setVip(int vip) { this.vip = vip; }

    public boolean isDefaultServiceByWorker() { return defaultServiceByWorker; }
    public void setDefaultServiceByWorker(boolean byWorker) { this.defaultServiceByWorker = byWorker; }

    public JSONObject getBaseInfo() { return baseInfo; }
    public void setBaseInfo(JSONObject baseInfo) { this.baseInfo = baseInfo; }

    public JSONObject getUserInfo() { return userInfo; }
    public void setUserInfo(JSONObject userInfo) { this.userInfo = userInfo; }
}
