/*
 * Holds a row's entry label and swap button; each getter returns the widget last passed to its
 * setter, or null before that.
 */
package com.zendatix.changan.ui_elements.view_holders;

import android.widget.TextView;

import com.zendatix.changan.ui_elements.DimmableImageButton;

public class DeviceItemViewHolderItem {
	private TextView mEntryLabel;
	private DimmableImageButton mSwapButton;

	public TextView getEntryLabel() {
		return mEntryLabel;
	}

	public DimmableImageButton getSwapButton() {
		return mSwapButton;
	}

	public void setEntryLabel(TextView mEntryLabel) {
		this.mEntryLabel = mEntryLabel;
	}

	public void setSwapButton(DimmableImageButton mSwapButton) {
		this.mSwapButton = mSwapButton;
	}
}
