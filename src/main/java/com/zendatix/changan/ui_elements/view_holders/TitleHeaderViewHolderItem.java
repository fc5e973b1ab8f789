/*
 * Holds a header row's title TextView, which stays null until setTitleLabel runs.
 */
package com.zendatix.changan.ui_elements.view_holders;

import android.widget.TextView;

public class TitleHeaderViewHolderItem {
	private TextView mTitleLabel;

	public TextView getTitleLabel() {
		return mTitleLabel;
	}

	public void setTitleLabel(TextView titleLabel) {
		this.mTitleLabel = titleLabel;
	}
}
