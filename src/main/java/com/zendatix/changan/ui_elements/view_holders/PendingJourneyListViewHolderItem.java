/*
 * Plain holder for a row's start time, end time and duration labels and its upload button; each
 * setter stores the given widget and the matching getter returns it.
 */
package com.zendatix.changan.ui_elements.view_holders;

import android.widget.Button;
import android.widget.TextView;

public class PendingJourneyListViewHolderItem {
	private TextView mStartTimeLabel;
	private TextView mEndTimeLabel;
	private TextView mDurationLabel;
	private Button mUploadButton;

	public TextView getDurationLabel() {
		return mDurationLabel;
	}

	public TextView getEndTimeLabel() {
		return mEndTimeLabel;
	}

	public TextView getStartTimeLabel() {
		return mStartTimeLabel;
	}

	/**
	 * Returns null until setUploadButton has run.
	 */
	public Button getUploadButton() {
		return mUploadButton;
	}

	public void setDurationLabel(TextView mDurationLabel) {
		this.mDurationLabel = mDurationLabel;
	}

	public void setEndTimeLabel(TextView mEndTimeLabel) {
		this.mEndTimeLabel = mEndTimeLabel;
	}

	public void setStartTimeLabel(TextView mStartTimeLabel) {
		this.mStartTimeLabel = mStartTimeLabel;
	}

	public void setUploadButton(Button mUploadButton) {
		this.mUploadButton = mUploadButton;
	}
}
