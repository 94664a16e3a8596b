/*
 * Wraps a SeekBar so that every change in position, whether made by a drag or by setProgress in
 * code, goes straight to a size listener as that many pixels.
 */
package cz.elnerio.carhud.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import cz.elnerio.carhud.FontSizeDialog;

/**
 * A bar of text sizes in pixels; its range comes from the layout.
 */
public class FontSizePicker extends SeekBar {

	public FontSizePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reports each new position as a size.
	 */
	public void setOnChangeListener(
			final FontSizeDialog.OnFontSizeChangedListener listener) {
		// This replaces any earlier SeekBar listener, and fromUser is ignored, so changes set in
		// code also resize.
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				listener.sizeChanged(progress);
			}

			public void onStartTrackingTouch(SeekBar bar) {
				// NOP
			}

			public void onStopTrackingTouch(SeekBar bar) {
				// NOP
			}
		});
	}
}
