/*
 * Holds a header row's title TextView and ProgressBar; each getter returns the widget last passed
 * to its setter, or null if none has been set.
 */
package com.zendatix.changan.ui_elements.view_holders;

import android.widget.ProgressBar;
import android.widget.TextView;

public class TitleHeaderViewHolderItemProgressBar {
	private TextView mTitleLabel;
	private ProgressBar mProgressBar;

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public TextView getTitleLabel() {
		return mTitleLabel;
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	public void setTitleLabel(TextView titleLabel) {
		this.mTitleLabel = titleLabel;
	}
}
