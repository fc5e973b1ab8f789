/*
 * Foreground service that shows the trip-recording notification built from the trip SDK's config
 * and then starts the SDK's HandleJourneyService. Each onStartCommand repeats both steps.
 * START_STICKY asks the system to recreate the service after it has been killed.
 */
package com.zendatix.changan.listeners;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.evvirix.journey.HandleJourneyService;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.utils.JourneyConfig;

/**
 * 行程服务：由 MainActivity.initJourney 启动（Android 8 以上为前台服务），
 * 以行程 SDK 配置里的通知进入前台，并启动 SDK 的 HandleJourneyService
 */
public class CentralService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground runs first because a service launched with startForegroundService must
        // call it promptly or the system stops it.
        startForegroundNotification();
        startService(new Intent(this, HandleJourneyService.class));
        return START_STICKY;
    }

    /**
     * 与 SDK 的 JourneyService 使用同一通知渠道和通知 id，行程记录只显示一条通知
     */
    private void startForegroundNotification() {
        JourneyConfigData config = JourneyConfig.journeyConfigData;
        // If the SDK config has not been set, a default-constructed one is used so the
        // notification can still be built.
        if (config == null) {
            config = new JourneyConfigData();
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id is the package name. Creating a channel that already exists changes
            // nothing, so repeated starts are harmless.
            NotificationChannel channel = new NotificationChannel(getPackageName(),
                    "BackgroundLocation",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
            // From Android 8 the builder needs the channel id, which must match the channel
            // created above.
            builder = new Notification.Builder(this, getPackageName());
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setContentTitle(config.title)
                .setContentText(config.message)
                .setSmallIcon(config.smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), config.largeIcon))
                .build();
        startForeground(config.noticeId, notification);
    }
}
