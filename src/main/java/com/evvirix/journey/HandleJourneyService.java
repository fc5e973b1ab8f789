/*
 * Turns each finished journey's samples, events and summary into an upload payload. It keeps the
 * payloads in a file-backed queue and sends one request per payload, retrying with a growing delay
 * while requests fail. On its first start it launches JourneyService, recovers any queue and raw
 * samples that an earlier run left in files, and registers start and stop callbacks on the
 * JourneyLocator singleton. While a journey is active, a three-minute timer saves the raw samples
 * to a file; when the journey stops, the samples are validated, packed and queued. Journey data is
 * shared through static fields of JourneyUtils and JourneyConfig, while the queue, the in-flight
 * list and the retry state belong to this instance.
 */
package com.evvirix.journey;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.evvirix.journey.location.JourneyLocator;
import com.evvirix.journey.request.FileStore;
import com.evvirix.journey.request.RequestConfig;
import com.evvirix.journey.request.JourneyBaseRequest;
import com.evvirix.journey.request.OffboardTripRequest;
import com.evvirix.journey.request.payload.JourneyEventList;
import com.evvirix.journey.request.payload.JourneyEventRecord;
import com.evvirix.journey.request.payload.JourneyPayload;
import com.evvirix.journey.request.payload.JourneySampleEntry;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.model.TripEvent;
import com.evvirix.journey.model.MotionEvent;
import com.evvirix.journey.model.SensorSample;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyUtils;
import com.evvirix.journey.utils.Logger;
import com.evvirix.journey.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HandleJourneyService extends Service {
	/**
	 * Payloads waiting for upload, saved to the queue file after every add and remove; null means
	 * tracking has not yet been set up in this instance, which onStartCommand uses as its run-once
	 * test.
	 */
	private ArrayList<JourneyPayload> uploadQueue = null;
	private Handler handler = new Handler();
	/**
	 * Milliseconds added to currentBackoff each time a retry is scheduled, so retries wait 30 s,
	 * 60 s, 90 s and so on until a successful response resets the backoff to 0.
	 */
	private int retryDelay = 30000;
	private int currentBackoff = 0;
	/**
	 * True while a delayed retry is posted, so several failing requests in one round schedule only
	 * one retry.
	 */
	private boolean retryScheduled = false;
	/**
	 * Payloads with a request in flight; processQueue skips these so one payload is not sent twice
	 * at once, and the response listener removes each one when its answer arrives.
	 */
	private ArrayList<JourneyPayload> sending = new ArrayList<>();
	private Intent refreshIntent = new Intent("RiskRefreshDataMessage_PJ");

	public HandleJourneyService() {
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		return null;
	}

	/**
	 * Broadcasts refreshIntent 20 seconds after start; the ticks do nothing.
	 */
	private CountDownTimer refreshTimer = new CountDownTimer(20000, 1000) {
		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
			Logger.log("HandleJourneyService", "RiskRefreshDataMessage_PJ");
			// 发广播
			sendBroadcast(refreshIntent);
		}
	};

	/**
	 * Re-arms itself from onFinish, so the raw samples are saved every three minutes until
	 * JourneyLocator reports no active journey.
	 */
	private CountDownTimer pendingSaveTimer = new CountDownTimer(3 * 60 * 1000, 1000) {
		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
			if (JourneyLocator.journeyActive) {
				if (JourneyUtils.journeyDataList != null && JourneyUtils.journeyDataList.size() > 0) {
					FileStore.saveObject(JourneyUtils.journeyDataList, "PingJiaPendingOriginalData.sdf", getApplicationContext());
				}
				pendingSaveTimer.start();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Starting the service again while it is destroyed brings up a new instance whose null
		// queue makes it reload everything from the files.
		startService(new Intent(this, HandleJourneyService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The hardware flags and the persisted config are refreshed on every start command, even
		// when tracking is already running.
		RequestConfig.isMediaTek = StringUtils.isMediaTek(Build.HARDWARE);
		RequestConfig.hasAccelerometer = hasAccelerometer();
		JourneyConfig.journeyConfigData = (JourneyConfigData) FileStore.loadObject("JourneyConfigPersistence.sdf", getApplicationContext());
		// Only the first start command of an instance sets up tracking, because startTracking
		// always leaves the queue non-null.
		if (uploadQueue == null) {
			startTracking();
		}
		return START_STICKY;
	}

	/**
	 * Scans the full sensor list for the accelerometer type; if the lookup throws, the method
	 * answers true.
	 */
	private boolean hasAccelerometer() {
		boolean isEnable = true;
		try {
			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			List<Sensor> list = sm.getSensorList(Sensor.TYPE_ALL);
			// 判断是否有加速度传感器
			boolean hasAccelerometer = false;
			for (Sensor sensor : list) {
				if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					hasAccelerometer = true;
					Logger.log("HandleJourneyService", " -------- find accelerometer ! -------- ");
				}
			}
			if (!hasAccelerometer) {
				Logger.log("HandleJourneyService", " -------- nofind accelerometer! -------- ");
			}
			isEnable = hasAccelerometer;
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.log("HandleJourneyService", " -------- find accelerometer catch ! -------- ");
		}
		return isEnable;
	}

	private void startTracking() {
		startService(new Intent(this, JourneyService.class));
		// Files from an earlier run are recovered before the callbacks are registered, and the
		// queue is made non-null afterwards even when no queue file exists.
		loadPendingJourneys();
		if (uploadQueue == null) {
			uploadQueue = new ArrayList<>();
		}

		JourneyLocator.getInstance().setStartCallback(new JourneyLocator.StartCallback() {
			@Override
			public void onStart() {
				Logger.log("HandleJourneyService", " -------- journey start ! -------- ");
				// Begins the periodic raw-sample save for the new journey.
				pendingSaveTimer.start();
			}
		});
		JourneyLocator.getInstance().setStopCallback(new JourneyLocator.StopCallback() {
			@Override
			public void onStop() {
				Logger.log("HandleJourneyService", " ******** journey stop ! ******** ");
				buildAndQueueUpload();
				FileStore.deleteObject("PingJiaPendingOriginalData.sdf", getApplicationContext());
				FileStore.deleteObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
			}
		});

	}

	/**
	 * Builds one payload from the current samples, trip events, motion events and summary, and
	 * queues it only if it holds at least one sample. Because the method is synchronized, the stop
	 * callback and recovery cannot build from the shared lists at the same time.
	 */
	private synchronized void buildAndQueueUpload() {
		// Validation may reset the shared journey data; after it, a null sample list ends the
		// build.
		validateJourneyData();
		if (JourneyUtils.journeyDataList == null) {
			Logger.log("HandleJourneyService", "original data is null !");
			return;
		}
		// Config and phone info are reloaded from their files, and missing ones are replaced below
		// with defaults so later field reads do not hit null.
		JourneyConfig.journeyConfigData = (JourneyConfigData) FileStore.loadObject("JourneyConfigPersistence.sdf", getApplicationContext());
		JourneyConfig.phoneInfoData = (PhoneInfo) FileStore.loadObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
		if (JourneyConfig.journeyConfigData == null) {
			JourneyConfig.journeyConfigData = new JourneyConfigData();
		}
		if (JourneyConfig.phoneInfoData == null) {
			JourneyConfig.phoneInfoData = new PhoneInfo();
		}
		// The device ID is read from TelephonyManager only when it is empty; if the permission is
		// missing, the SecurityException is logged and the field keeps its old value.
		if (StringUtils.isEmpty(JourneyConfig.phoneInfoData.deviceId)) {
			try {
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				JourneyConfig.phoneInfoData.deviceId = tm.getDeviceId();
			} catch (SecurityException ex) {
				ex.printStackTrace();
			}
		}
		Logger.log("HandleJourneyService", "original data size == " + JourneyUtils.journeyDataList.size());
		JourneyPayload journeyPayload = new JourneyPayload();
		for (int i = 0; i < JourneyUtils.journeyDataList.size(); i++) {
			// journey_data
			JourneySampleEntry entry = new JourneySampleEntry();
			// Point types are written back into the shared samples: the first becomes 3, the last
			// 4, and any middle sample still at 0 becomes 1. Types 0,0,0 end as 3,1,4, and a
			// single sample gets 3.
			if (i == 0) {
				JourneyUtils.journeyDataList.get(i).pointType = 3;
			} else if (i == JourneyUtils.journeyDataList.size() - 1) {
				JourneyUtils.journeyDataList.get(i).pointType = 4;
			}
			if (JourneyUtils.journeyDataList.get(i).pointType == 0) {
				JourneyUtils.journeyDataList.get(i).pointType = 1;
			}
			entry.setSensorSample(JourneyUtils.journeyDataList.get(i));
			journeyPayload.sampleEntries.add(entry);
		}

		// event
		for (TripEvent tripEvent : JourneyUtils.tripEvents) {
			JourneyEventRecord record = new JourneyEventRecord();
			record.setTripEvent(tripEvent);

			journeyPayload.eventRecords.add(record);
		}

		for (MotionEvent motionEvent : JourneyUtils.motionEvents) {
			JourneyEventList eventList = new JourneyEventList();
			eventList.setMotionEvent(motionEvent);
			journeyPayload.eventLists.add(eventList);
		}

		if (JourneyUtils.summary != null) {
			journeyPayload.summary = JourneyUtils.summary;

		}

		if (journeyPayload.sampleEntries != null && journeyPayload.sampleEntries.size() > 0) {
			Logger.log("HandleJourneyService", "add To Upload Queue, data size = " + journeyPayload.sampleEntries.size());
			addToUploadQueue(journeyPayload);
		}
	}

	/**
	 * Loads the saved queue and starts sending it. If no samples are in memory, it then rebuilds a
	 * payload from the raw samples and phone info saved during an interrupted journey and deletes
	 * those files.
	 */
	private void loadPendingJourneys() {
		Logger.log("HandleJourneyService", "---- loadPendingJourneys ----");
		// Null when no queue file exists; processQueue then returns at once, and startTracking
		// creates an empty list.
		uploadQueue = (ArrayList<JourneyPayload>) FileStore.loadObject("PingJiaPendingJourneysQueue.sdf", getApplicationContext());
		processQueue();
		// Recovery is skipped when samples are already in memory, so live journey data is not
		// replaced by the saved copy.
		if (JourneyUtils.journeyDataList == null || JourneyUtils.journeyDataList.size() == 0) {
			JourneyUtils.journeyDataList = (ArrayList<SensorSample>) FileStore.loadObject("PingJiaPendingOriginalData.sdf",
					getApplicationContext());
			if (JourneyUtils.journeyDataList != null) {
				Logger.log("HandleJourneyService", "loadPendingJourneys JourneyUtils.journeyDataList.size == " + JourneyUtils.journeyDataList.size());
			}
			JourneyConfig.phoneInfoData = (PhoneInfo) FileStore.loadObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
			buildAndQueueUpload();
			FileStore.deleteObject("PingJiaPendingOriginalData.sdf", getApplicationContext());
			FileStore.deleteObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
		}
	}

	/**
	 * Calls JourneyUtils.reset() unless the samples look like a drive. Ten or fewer samples fail
	 * at once; otherwise the trip passes if more than 5 samples exceed the branch 1 speed, or else
	 * if the interpolated 90th percentile of speed reaches the branch 2 speed.
	 */
	private void validateJourneyData() {
		// if journey data is valid then true
		boolean isValid = false;

		int journeySize = JourneyUtils.journeyDataList == null ? 0 : JourneyUtils.journeyDataList.size();

		if (journeySize == 0) {
			Logger.log("HandleJourneyService", "journey length == 0, return");
			JourneyUtils.reset();
			return;
		}

		// A trip of exactly 10 samples is rejected and 11 is the smallest that reaches the speed
		// tests, which keeps the percentile indexes below within the list.
		if (journeySize <= 10) {
			Logger.log("HandleJourneyService", "journey length <= 10, return");
			JourneyUtils.reset();
			return;
		}
		Logger.log("HandleJourneyService", "JourneyUtils.journeyDataList size == " + JourneyUtils.journeyDataList.size());
		// branch 1 : 速度大于40km/h的点超过5个

		int count = 0;
		for (int i = 0; i < journeySize; i++) {
			try {
				// 11.11 is 40 km/h in metres per second; the sixth sample above it marks the trip
				// valid and ends the loop.
				if (JourneyUtils.journeyDataList.get(i).speed > 11.11111111111111) {
					count++;
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			if (count > 5) {
				isValid = true;
				Logger.log("HandleJourneyService", "branch 1 , valid journey!");
				break;
			}
		}

		// branch 2 : 取90%分位点，大于25km/h
		if (!isValid) {
			double percentile80 = 0, percentile90 = 0;
			double rate = 0;
			double positionInArray = 0;
			double integer = 0;
			double decimal = 0;

			List<Float> list = new ArrayList<Float>();
			for (int i = 0; i < journeySize; i++) {
				list.add(JourneyUtils.journeyDataList.get(i).speed);
			}
			Collections.sort(list);// 升序排序

			// --------80%分位点-------
			rate = 0.8;

			// Interpolated percentile over the sorted speeds using the 1-based rank rate * size.
			// With 11 samples the 90% rank is 9.9, so the result is the 9th value plus 0.9 of the
			// gap to the 10th; a whole rank takes that value as is.
			positionInArray = rate * journeySize;
			integer = (int) positionInArray;
			decimal = positionInArray - integer;
			if (decimal == 0) {
				percentile80 = list.get(((int) integer - 1));
			} else {
				percentile80 = (list.get(((int) integer - 1)) + decimal * (list.get(((int) integer)) - list.get(((int) integer - 1))));
			}

			// --------90%分位点-------
			rate = 0.9;

			positionInArray = rate * journeySize;
			integer = (int) positionInArray;
			decimal = positionInArray - integer;
			if (decimal == 0) {
				percentile90 = list.get(((int) integer - 1));
			} else {
				percentile90 = (list.get(((int) integer - 1)) + decimal * (list.get(((int) integer)) - list.get(((int) integer - 1))));
			}
			Logger.log("HandleJourneyService", "quartile1 == " + percentile90);

			// 6.94 is 25 km/h in metres per second.
			if (percentile90 >= 6.944444444444445) {
				isValid = true;
				Logger.log("HandleJourneyService", "branch 2 , valid journey!");
			} else {
				Logger.log("HandleJourneyService", "invalid journey!");
			}
		}

		if (!isValid) {
			JourneyUtils.reset();
		}
	}

	/**
	 * Clears the shared journey data, then saves the queue before deleting the raw pending files,
	 * so a crash between the two steps still leaves the samples in a file; sending starts last.
	 */
	private void addToUploadQueue(JourneyPayload journeyPayload) {
		if (uploadQueue == null) {
			uploadQueue = new ArrayList<>();
		}
		uploadQueue.add(journeyPayload);
		JourneyUtils.reset();
		FileStore.saveObject(uploadQueue, "PingJiaPendingJourneysQueue.sdf", getApplicationContext());
		FileStore.deleteObject("PingJiaPendingOriginalData.sdf", getApplicationContext());
		FileStore.deleteObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
		Logger.log("HandleJourneyService", "---- addToUploadQueue ----");
		processQueue();
	}

	/**
	 * Drops a payload once the server has answered, saves the shorter queue and sends any
	 * remaining entries that are not in flight.
	 */
	private void removeFromQueue(JourneyPayload arg) {
		uploadQueue.remove(arg);
		FileStore.saveObject(uploadQueue, "PingJiaPendingJourneysQueue.sdf", getApplicationContext());
		Logger.log("HandleJourneyService", "---- removeFromQueue ----");
		processQueue();
	}

	/**
	 * Sends each queued payload that has no request in flight, one request per payload; the
	 * listener removes answered payloads and schedules a single delayed retry when a request does
	 * not succeed.
	 */
	public void processQueue() {
		if (uploadQueue == null) {
			Logger.log("HandleJourneyService", "JourneysToUpload == null");
			return;
		}
		Logger.log("HandleJourneyService", "processQueue, data size == " + uploadQueue.size());
		if (uploadQueue.size() > 0) {
			for (int i = 0; i < uploadQueue.size(); i++) {
				final JourneyPayload payload = uploadQueue.get(i);
				if (sending.contains(payload)) {
					continue;
				}
				sending.add(payload);
				JourneyBaseRequest request = new OffboardTripRequest(payload);
				request.setListener(new JourneyBaseRequest.ResponseListener() {
					@Override
					public void onFinished(JourneyBaseRequest request) {
						sending.remove(payload);
						Logger.log("HandleJourneyService", "upload journey error code == " + request.getErrorCode());
						Logger.log("HandleJourneyService", "upload journey error msg == " + request.getErrorDescription());
						Logger.log("HandleJourneyService", "http status code == " + request.getStatusCode());
						// The request body is logged only when the base URL lacks the host string
						// checked here.
						if (!RequestConfig.baseUrl.contains("api.tripdata.example")) {
							Logger.log("HandleJourneyService", "request.getJSONBody() == " + request.getRequestJson().toString());
						}
						// Any response that RequestConfig counts as a success removes the payload,
						// whatever its error code, so a rejected payload is never retried; only
						// error code 0 starts the refresh broadcast.
						if (RequestConfig.isSuccess(request)) {

							if (request.getErrorCode() == 0) {
								removeFromQueue(payload);
								refreshTimer.start();
								Logger.log("HandleJourneyService", "upload journey success ! ");
							} else {
								removeFromQueue(payload);
								Logger.log("HandleJourneyService", "upload journey failed ! remove !");
							}
							// Resetting here makes the next failure wait 30 s again.
							currentBackoff = 0;
						} else {
							Logger.log("HandleJourneyService", "network disable ! upload journey failed ! ");
							// With retryDelay at 30000, the first failure waits 30 s and a second
							// failed round waits 60 s; failures that arrive while a retry is
							// pending neither post another retry nor lengthen the delay.
							if (!retryScheduled) {
								retryScheduled = true;
								currentBackoff += retryDelay;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// The flag is cleared before resending so that failures in
										// this round can schedule the next retry.
										retryScheduled = false;
										Logger.log("HandleJourneyService", "upload journey failed, reTry ! ");
										processQueue();
									}
								}, currentBackoff);
							}
						}
					}
				});
				request.send(getApplicationContext());
			}
		}
	}

}
