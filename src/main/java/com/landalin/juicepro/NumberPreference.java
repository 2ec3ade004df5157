/*
 * The SeekBar's progress runs from 0 to max − min, and the stored value is min plus the progress.
 * setRange therefore has to be called before the dialog opens for the range to apply.
 */
package com.landalin.juicepro;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Stores an int from min to max, chosen on a SeekBar in a dialog. The summary shows the value.
 */
public class NumberPreference extends DialogPreference {
	private int min, def, max;
	private SeekBar seekBar;

	public NumberPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * def is what the engine reads while nothing is stored.
	 */
	public void setRange(int _min, int _def, int _max) {
		min = _min;
		def = _def;
		max = _max;
		setSummary(String.valueOf(getPersistedInt(def)));
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max - min);
		seekBar.setProgress(getPersistedInt(def) - min);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// With min 2 and progress 8, the value stored is 10. A cancelled dialog stores nothing
			// and leaves the summary unchanged.
			int value = min + seekBar.getProgress();
			persistInt(value);
			setSummary(String.valueOf(value));
		}
	}
}
