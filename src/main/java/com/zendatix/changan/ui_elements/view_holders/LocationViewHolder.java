/*
 * Holds one entry TextView, which stays null until setEntryText runs.
 */
package com.zendatix.changan.ui_elements.view_holders;

import android.widget.TextView;

public class LocationViewHolder {
	private TextView mEntryText;

	public TextView getEntryText() {
		return mEntryText;
	}

	public void setEntryText(TextView mEntryText) {
		this.mEntryText = mEntryText;
	}
	
}
