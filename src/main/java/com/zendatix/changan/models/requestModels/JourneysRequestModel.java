/*
 * Carries a start date, end date and app id for a journeys query. The constructor stores the two
 * date strings as passed and reads the app id from the UserModel singleton, and addToJSONObject
 * writes all three without checks. Two private helpers can instead rebuild both dates as
 * "/Date(ms)/" strings that span one calendar month.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.models.UserModel;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneysRequestModel extends BaseRequestModel {

	private Integer mAppId;
	private String mEndDate;
	private String mStartDate;
	
	public JourneysRequestModel(String mStartDate, String mEndDate) {
		super();
		
		mAppId = UserModel.getInstance().getmAppId();
		this.mStartDate = mStartDate;
		this.mEndDate = mEndDate;
	}
	
	private void populateDetailsWithDate(Date startDate) {
		// Passes true, so startDate is first moved back to the start of its month.
		populateDetailsWithDate(startDate, true);
	}

	@Override
	public void addToJSONObject(JSONObject json) throws JSONException {
		json.put("endDate", mEndDate);
		json.put("startDate", mStartDate);
		json.put("appId", mAppId);
	}

	@Override
	public void describeModel() {
		
	}
	
	
	/**
	 * With createFirstAndLast true, a startDate of 15 March UTC gives 1 March 00:00:00 UTC and 31
	 * March 23:59:59 UTC, and milliseconds are kept from startDate. With false, the calendar is
	 * never set to startDate, so the end date comes from the month of the current time in the
	 * default time zone.
	 */
	private void populateDetailsWithDate(Date startDate, boolean createFirstAndLast) {
		 Calendar myCal = Calendar.getInstance();
		 
		 if (createFirstAndLast) {
			 myCal.setTimeZone(TimeZone.getTimeZone("UTC"));
			 myCal.setTime(startDate);
			 myCal.set(Calendar.DATE, 1);
			 myCal.set(Calendar.HOUR_OF_DAY, 0);
			 myCal.set(Calendar.MINUTE, 0);
			 myCal.set(Calendar.SECOND, 0);
			 startDate = myCal.getTime();
		 }

		 int actualMaximum = myCal.getActualMaximum(Calendar.DATE); 
		 myCal.set(Calendar.DATE, actualMaximum);
		 myCal.set(Calendar.HOUR_OF_DAY, 23);
		 myCal.set(Calendar.MINUTE, 59);
		 myCal.set(Calendar.SECOND, 59);
		 Date endDate = myCal.getTime();
		 
		// Each date is sent as milliseconds since the epoch inside "/Date(" and ")/".
		mStartDate = "/Date("+ startDate.getTime() + ")/";
		mEndDate = "/Date("+ endDate.getTime() + ")/";
	}
	
	

}
