package com.zendatix.changan.application;

import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.location.JourneyLocator;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyUtils;
import com.evvirix.journey.utils.SensorCollector;
import com.umeng.analytics.MobclickAgent;
import com.zendatix.changan.config.AppConfig;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.util.PreferenceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Robolectric makes this in place of SDApplication for each test: one process per test, so the
 * app's singletons start empty as they would in a newly started app.
 */
public class TestSDApplication extends SDApplication {

    @Override
    public void onCreate() {
        set(UserModel.class, "instance", null);
        set(PreferenceUtils.class, "instance", null);
        set(JourneyManager.class, "instance", null);
        set(JourneyLocator.class, "instance", null);
        set(SensorCollector.class, "instance", null);
        JourneyLocator.journeyActive = false;
        JourneyConfig.journeyConfigData = null;
        JourneyConfig.phoneInfoData = null;
        JourneyUtils.reset();
        SensorCollector.stepCount = 0;
        activities = new ArrayList<>();
        AppConfig.journeyConfig = new JourneyConfigData();
        AppConfig.uuid = null;
        forgetAnalyticsContext();
        super.onCreate();
    }

    /** The analytics agent keeps the first application it saw, and a dead one makes it refuse all calls. */
    private static void forgetAnalyticsContext() {
        try {
            Field context = MobclickAgent.getAgent().getClass().getDeclaredField("a");
            context.setAccessible(true);
            context.set(MobclickAgent.getAgent(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
