/*
 * Owns the JourneyLocator singleton. The first start command shows an ongoing notification when
 * configured or required, initializes and starts the locator, and registers a receiver for manual
 * start, manual stop and call-status broadcasts. It then starts JourneyJobService on Lollipop and
 * later, or holds a partial wake lock on older versions. Destroying the service stops the location
 * client, unregisters the receiver and releases the lock.
 */
package com.evvirix.journey;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.evvirix.journey.location.JourneyLocator;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.Logger;

public class JourneyService extends Service {

	private JourneyLocator journeyLocator;
	private NotificationManager notificationManager = null;
	private Notification notification;
	private Notification.Builder notificationBuilder;

	/**
	 * Forwards broadcasts to the locator; broadcasts that arrive before the locator exists are
	 * ignored.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (journeyLocator == null) {
				return;
			}
			switch (intent.getAction()) {
				case "com.evvirix.journey.Manual_Start_Journey_Action": {
					Logger.log("JourneyService", "manual start");
					journeyLocator.startJourneyManually();
				}
				break;
				case "com.evvirix.journey.Manual_Stop_Journey_Action": {
					Logger.log("JourneyService", "manual stop");
					journeyLocator.stopJourney();
				}
				break;
				// When a call starts, the locator's update timer runs. When it ends, the timer is
				// cancelled, the call length is taken from the extra (0 when absent), and the
				// locator recomputes and saves its state.
				case "com.evvirix.journey.Calling_Status_Change_Action": {
					boolean isCalling = intent.getBooleanExtra("com.evvirix.journey.Calling_Status_Change_Action", false);
					if (isCalling) {
						journeyLocator.updateTimer.start();
					} else {
						journeyLocator.updateTimer.cancel();
						journeyLocator.journeyState.callingDuration = intent.getLongExtra("single_calling_duration", 0);
						journeyLocator.computeAndSaveState();
					}
				}
				break;
				default:
					break;
			}
		}
	};
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Set after the channel is created, so later calls in this instance do not create it again.
	 */
	boolean channelCreated = false;

	/**
	 * Creates and acquires the lock only when none exists; it stays held until releaseWakeLock.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, JourneyService.class.getCanonicalName());
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}

	}

	/**
	 * The field is cleared only after release, so a later acquireWakeLock creates a fresh lock.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public JourneyService() {

	}

	/**
	 * Binding is not supported; any bind attempt throws.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onDestroy() {
		JourneyLocator.getInstance().stopLocationClient();

		unregisterReceiver(actionReceiver);

		releaseWakeLock();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Setup runs once per instance; later start commands only return START_STICKY.
		if (journeyLocator == null) {
			// A missing config is replaced with defaults, because the notification code reads its
			// fields.
			if (JourneyConfig.journeyConfigData == null) {
				JourneyConfig.journeyConfigData = new JourneyConfigData();
			}
			// Android O and later always take the foreground path, whatever isForeground says.
			if (JourneyConfig.journeyConfigData.isForeground || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundNotification();
			}

			TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			journeyLocator = JourneyLocator.getInstance();
			journeyLocator.initialize(this, telManager);
			journeyLocator.start();

			IntentFilter triggerFilter = new IntentFilter();
			triggerFilter.addAction("com.evvirix.journey.Manual_Start_Journey_Action");
			triggerFilter.addAction("com.evvirix.journey.Manual_Stop_Journey_Action");
			triggerFilter.addAction("com.evvirix.journey.Calling_Status_Change_Action");
			// From Android 13 on, the receiver is registered as not exported, so broadcasts from
			// other apps do not reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(actionReceiver, triggerFilter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(actionReceiver, triggerFilter);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// A sticky restart delivers a null intent, so a blank one is made first; otherwise
				// the incoming intent is retargeted at JourneyJobService with its extras kept.
				if (intent == null) {
					intent = new Intent();
				}
				intent.setClass(this, JourneyJobService.class);
				this.startService(intent);
			} else {
				acquireWakeLock();
			}

		}

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	/**
	 * Builds the notification from the config's title, message and icons, then promotes the
	 * service to the foreground under the config's noticeId. On O and later it first creates a
	 * high-importance channel, once per instance, using the package name as the channel id.
	 */
	public void startForegroundNotification() {
		String CHANNEL_ID;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationManager == null) {
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			CHANNEL_ID = getPackageName();
			if (!channelCreated) {
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
						"BackgroundLocation",
						NotificationManager.IMPORTANCE_HIGH);
				channel.enableLights(false);
				channel.setLightColor(Color.BLUE);
				channel.setShowBadge(false);
				notificationManager.createNotificationChannel(channel);
				channelCreated = true;
			}

			notificationBuilder = new Notification.Builder(this, CHANNEL_ID);

			notification = notificationBuilder
					.setContentTitle(JourneyConfig.journeyConfigData.title)
					.setContentText(JourneyConfig.journeyConfigData.message)
					.setSmallIcon(JourneyConfig.journeyConfigData.smallIcon)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), JourneyConfig.journeyConfigData.largeIcon))
					.build();

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Jelly Bean and later set a high priority and use build(); older versions fall back
			// to getNotification().
			notificationBuilder = new Notification.Builder(this);
			notification = notificationBuilder.setContentTitle(JourneyConfig.journeyConfigData.title).setContentText(JourneyConfig.journeyConfigData.message).setSmallIcon(JourneyConfig.journeyConfigData.smallIcon).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), JourneyConfig.journeyConfigData.largeIcon)).setPriority(Notification.PRIORITY_HIGH).build();
		} else {
			notificationBuilder = new Notification.Builder(this);
			notification = notificationBuilder.setContentTitle(JourneyConfig.journeyConfigData.title).setContentText(JourneyConfig.journeyConfigData.message).setSmallIcon(JourneyConfig.journeyConfigData.smallIcon).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), JourneyConfig.journeyConfigData.largeIcon)).getNotification();
		}
		startForeground(JourneyConfig.journeyConfigData.noticeId, notification);
	}
}
