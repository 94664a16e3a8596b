/*
 * Dialog for choosing the speed text size, with a size picker and OK and Cancel buttons. The
 * picker reports each change straight to the listener, so the size is applied while the user
 * picks. OK just closes and keeps the last reported size, while Cancel sends the starting size
 * back to undo the changes.
 */
package cz.elnerio.carhud;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cz.elnerio.carhud.widgets.FontSizePicker;

public class FontSizeDialog extends Dialog {

	private final OnFontSizeChangedListener mListener;
	private final int mInitialSize;

	public interface OnFontSizeChangedListener {
		void sizeChanged(int size);
	}

	/**
	 * initialSize seeds the picker and is the value cancel restores.
	 */
	public FontSizeDialog(Context context, OnFontSizeChangedListener listener,
			int initialSize) {
		super(context);

		mListener = listener;
		mInitialSize = initialSize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it becomes the dialog content below.
		View v = inflater.inflate(R.layout.fontsize, null);
		Button button = (Button) v.findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing to send on OK, because the picker has already reported each change.
				dismiss();
			}
		});
		button = (Button) v.findViewById(R.id.cancel);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.sizeChanged(mInitialSize);
				dismiss();
			}
		});

		FontSizePicker sizePicker = (FontSizePicker) v
				.findViewById(R.id.sizePicker);
		// The picker starts at the initial size and reports changes to the same listener the
		// dialog uses.
		sizePicker.setProgress(mInitialSize);
		sizePicker.setOnChangeListener(mListener);

		setContentView(v);
		setTitle(this.getContext().getResources().getString(R.string.selectfontsize));
		
	}

}
