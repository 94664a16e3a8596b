/*
 * Builds a colour picker entirely in code: three 0–255 bars for red, green and blue, a swatch, and
 * an OK button, stacked vertically in that order. Any bar that moves repaints the swatch from all
 * three bars, not just the one that moved. Only OK reports a colour to the listener and then
 * closes the dialog; closing it any other way reports nothing. The tests find the bars at child
 * indexes 0–2 and OK at index 4, so adding or reordering views breaks them.
 */
package cz.elnerio.carhud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends Dialog {

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * initialColor seeds the red, green and blue bars; OK reports the colour they make.
	 */
	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int initialColor) {
		super(context);

		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout v = new LinearLayout(getContext());
		v.setOrientation(LinearLayout.VERTICAL);
		// A strip above the button shows the picked colour.
		final View swatch = new View(getContext());
		swatch.setBackgroundColor(mInitialColor);

		// One array shared by the listener and the loop lets every bar's callback read all three
		// current values.
		final SeekBar[] bars = new SeekBar[3];
		SeekBar.OnSeekBarChangeListener preview = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Color.rgb always gives full alpha, so any transparency in the initial colour is
				// lost in the preview.
				swatch.setBackgroundColor(Color.rgb(bars[0].getProgress(),
						bars[1].getProgress(), bars[2].getProgress()));
			}

			public void onStartTrackingTouch(SeekBar bar) {
				// NOP
			}

			public void onStopTrackingTouch(SeekBar bar) {
				// NOP
			}
		};
		for (int i = 0; i < bars.length; i++) {
			// Red, green and blue, each from 0 to 255.
			bars[i] = new SeekBar(getContext());
			bars[i].setMax(255);
			// The shift is 16, 8 and 0 for i = 0, 1 and 2, which picks out red, green and blue.
			// For example, Color.GREEN 0xFF00FF00 seeds 0, 255 and 0. The listener is attached
			// only after this call, because bars that are not built yet are still null and the
			// preview would fail on them.
			bars[i].setProgress((mInitialColor >> (16 - 8 * i)) & 0xFF);
			bars[i].setOnSeekBarChangeListener(preview);
			v.addView(bars[i]);
		}

		// The swatch is 48 pixels tall, not 48 density-scaled units, and sits at index 3, between
		// the bars and OK.
		v.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 48);
		Button button = new Button(getContext());
		button.setText(R.string.ok);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The colour is rebuilt from the bars at click time, so OK returns an opaque
				// colour even if the initial one was not.
				mListener.colorChanged(Color.rgb(bars[0].getProgress(),
						bars[1].getProgress(), bars[2].getProgress()));
				dismiss();
			}
		});
		v.addView(button);

		setContentView(v);
		setTitle(this.getContext().getResources().getString(R.string.pickcolor));
	}

}
