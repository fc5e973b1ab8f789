/*
 * Application subclass that, in onCreate, records itself as the global instance and context and
 * initialises xUtils, which later x.image() calls rely on. getInstance and appContext return null
 * until onCreate has run.
 */
package com.zendatix.changan.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局 Context 和打开的 Activity 列表
 */
public class SDApplication extends Application {

    public static List<Activity> activities = new ArrayList<>();

    public static Context appContext;

    private static SDApplication instance;

    public static SDApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        x.Ext.init(this);
    }
}
