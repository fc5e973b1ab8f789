/*
 * Process-wide singleton for the signed-in user. It is created on the first getInstance call and
 * filled from the "user_model" SharedPreferences file. Setters change only the in-memory copy;
 * save writes every field back in one apply, and logout wipes the file and reloads, which resets
 * the fields to their defaults: app id -1, empty strings and false. The preferences come from
 * SDApplication.getInstance, so this class must not be used before the Application's onCreate has
 * run.
 */
package com.zendatix.changan.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendatix.changan.application.SDApplication;

/**
 * 当前登录用户，保存在 SharedPreferences 中
 */
public class UserModel {

    private static final String PREFS = "user_model";

    private static UserModel instance;

    /**
     * -1 means no app id is stored. These field defaults match those used in load.
     */
    private int mAppId = -1;
    private String secretKey = "";
    private String mDeviceToken = "";
    private String usableGiveMoney = "";
    private String usableIntegral = "";
    private String firstName = "";
    private boolean open_SDK;
    private boolean mNeedConfirmationCarData;

    /**
     * The method is synchronized so that concurrent first calls create and load only one instance.
     */
    public static synchronized UserModel getInstance() {
        if (instance == null) {
            instance = new UserModel();
            instance.load();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return SDApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load() {
        SharedPreferences sp = prefs();
        mAppId = sp.getInt("appId", -1);
        secretKey = sp.getString("secretKey", "");
        mDeviceToken = sp.getString("deviceToken", "");
        usableGiveMoney = sp.getString("usableGiveMoney", "");
        usableIntegral = sp.getString("usableIntegral", "");
        firstName = sp.getString("firstName", "");
        open_SDK = sp.getBoolean("open_SDK", false);
        mNeedConfirmationCarData = sp.getBoolean("needConfirmationCarData", false);
    }

    public void save() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later load in the same process already sees the new values.
        prefs().edit()
                .putInt("appId", mAppId)
                .putString("secretKey", secretKey)
                .putString("deviceToken", mDeviceToken)
                .putString("usableGiveMoney", usableGiveMoney)
                .putString("usableIntegral", usableIntegral)
                .putString("firstName", firstName)
                .putBoolean("open_SDK", open_SDK)
                .putBoolean("needConfirmationCarData", mNeedConfirmationCarData)
                .apply();
    }

    /**
     * 清除保存的用户数据
     */
    public void logout() {
        // Clearing and then loading resets the fields in place, so code holding this instance sees
        // the defaults without a new object being created.
        prefs().edit().clear().apply();
        load();
    }

    public int getmAppId() {
        return mAppId;
    }

    public void setmAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getmDeviceToken() {
        return mDeviceToken;
    }

    public void setmDeviceToken(String mDeviceToken) {
        this.mDeviceToken = mDeviceToken;
    }

    public void setUsableGiveMoney(String usableGiveMoney) {
        this.usableGiveMoney = usableGiveMoney;
    }

    public String getUsableIntegral() {
        return usableIntegral;
    }

    public void setUsableIntegral(String usableIntegral) {
        this.usableIntegral = usableIntegral;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean getOpen_SDK() {
        return open_SDK;
    }

    public void setOpen_SDK(boolean open_SDK) {
        this.open_SDK = open_SDK;
    }

    public boolean getmNeedConfirmationCarData() {
        return mNeedConfirmationCarData;
    }

    public void setmNeedConfirmationCarData(boolean mNeedConfirmationCarData) {
        this.mNeedConfirmationCarData = mNeedConfirmationCarData;
    }
}
