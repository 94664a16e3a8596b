/*
 * Shows the car's GPS speed as large text for a head-up display. Location fixes arrive in
 * onLocationChanged, are turned into whole km/h or miles per hour, and are written into a hidden
 * TextView. Its TextWatcher hook afterTextChanged then copies that view into a bitmap, turns it
 * upside down when mirroring is on, and shows it in an ImageView. Color, text size, units and
 * mirror state live in preferences through SettingsHelper. They are loaded in onCreate and saved
 * whenever the options menu, the color and size dialogs or a touch change them. GPS updates are
 * requested in onResume and removed in onPause.
 */
package cz.elnerio.carhud;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

/**
 * <h1>Main activity for CarHUD Android.</h1>
 * <p/>
 * <p>
 * Thist Activity should be pushed to and passed on to HUD-glass receiver to
 * display speed of car.
 * </p>
 * 
 */
public class CarHUD extends Activity implements LocationListener,
		View.OnTouchListener, ColorPickerDialog.OnColorChangedListener,
		FontSizeDialog.OnFontSizeChangedListener, TextWatcher {

	/**
	 * Resource ID of the string used as the preferences file name. Every SettingsHelper built here
	 * opens that same file, so a value saved in one method is read back in another.
	 */
	private static final int PREFERENCES_NAME_RESOURCE = R.string.app_name;

	/** Database item-name for storing color preference. **/
	public static final int PREF_COLOR = R.string.color;
	/** Default color for view text. **/
	private static final int COLOR_DEFAULT = Color.GREEN;
	/** Current color of view text. **/
	private int color;

	/** Database item-name for storing size preference. **/
	public static final int PREF_SIZE = R.string.size;
	/** Current size of view text. **/
	private int size;

	/** Database item-name for storing distance units preference. **/
	public static final int PREF_UNITS = R.string.units;
	/**
	 * The unit codes are also indexes into R.array.unit_toast and R.array.unit_names, so they must
	 * stay 0 and 1 in the order those arrays use.
	 */
	private static final int UNITS_MPH = 0;
	private static final int UNITS_KMH = 1;
	private static final int UNITS_DEFAULT = UNITS_KMH;
	private int units;

	/** Database item-name for storing mirror state preference. **/
	public static final int PREF_MIRROR = R.string.mirror;
	/**
	 * With no stored value, the display starts unmirrored.
	 */
	private static final boolean MIRROR_DEFAULT = false;

	/** Initial text for speedDisplay */
	private static final String FIX_WAITING_TEXT = "gps";

	/**
	 * Divisor that turns km/h into miles per hour.
	 */
	private static final float KM_PER_MILE = 1.609f;

	/**
	 * Last GPS speed in metres per second, rounded to three decimals.
	 */
	private double currentSpeed;
	/**
	 * Last speed in km/h, rounded to a whole number; the mph figure is derived from this already
	 * rounded value.
	 */
	private double kphSpeed;

	/**
	 * The diagonal holds 1, -1, 1, so applying the matrix turns the snapshot upside down without
	 * swapping left and right.
	 */
	private Matrix mirrorMatrix;
	/**
	 * ImageView that actually shows the speed, as a bitmap copied from speedDisplay.
	 */
	private ImageView mirrorDisplay;

	/**
	 * Loaded from preferences in onCreate and toggled by each touch on mirrorDisplay.
	 */
	protected boolean mirrored;

	private static final String FONT = "fonts/DIGINUMBERMONO.ttf";

	/** TextView for displaying actual speed */
	private TextView speedDisplay;

	/** Application location manager */
	private LocationManager locationManager;

	/**
	 * Changing units toggles between the two codes, saves the choice at once and shows the toast
	 * text for the new units. The color and size items open dialogs seeded with the stored values,
	 * and the chosen values come back through colorChanged and sizeChanged. The size default is
	 * the display height in pixels, the same default onCreate uses.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean toReturn;
		switch (item.getItemId()) {
		case R.id.change_units:
			if (units == UNITS_KMH) {
				new SettingsHelper(this, getResources().getString(
						PREFERENCES_NAME_RESOURCE)).setIntPreference(
						PREF_UNITS, UNITS_MPH);
				units = UNITS_MPH;
			} else {
				new SettingsHelper(this, getResources().getString(
						PREFERENCES_NAME_RESOURCE)).setIntPreference(
						PREF_UNITS, UNITS_KMH);
				units = UNITS_KMH;
			}
			// units is 0 or 1 here and picks the matching entry of the toast array.
			CharSequence text = getResources().getStringArray(
					R.array.unit_toast)[this.units];
			Toast toast = Toast.makeText(getApplicationContext(), text,
					Toast.LENGTH_SHORT);
			toast.show();
			Log.v("units", Integer.toString(this.units));
			toReturn = true;
			break;
		case R.id.change_color:
			ColorPickerDialog colorDialog = new ColorPickerDialog(this, this,
					new SettingsHelper(this, getResources().getString(
							PREFERENCES_NAME_RESOURCE)).getIntPreference(
							PREF_COLOR, COLOR_DEFAULT));
			colorDialog.show();
			toReturn = true;
			break;
		case R.id.change_size:
			FontSizeDialog sizeDialog = new FontSizeDialog(this, this,
					new SettingsHelper(this, getResources().getString(
							PREFERENCES_NAME_RESOURCE)).getIntPreference(
							PREF_SIZE,
							((WindowManager) getSystemService(Context.WINDOW_SERVICE))
									.getDefaultDisplay().getHeight()));
			sizeDialog.show();
			toReturn = true;
			break;
		default:
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}

	/**
	 * Inflates menu items from XML.
	 * 
	 * @param menu
	 *            Menu used for settings
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	/**
	 * Displays units of currently set units in units menu
	 * 
	 * @param menu
	 *            options menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean toReturn = super.onPrepareOptionsMenu(menu);
		// Relies on the first item of the inflated menu being the units item; its title is set to
		// the current units name, indexed by units.
		MenuItem mi = menu.getItem(0);
		mi.setTitle(getResources().getStringArray(R.array.unit_names)[this.units]);
		return toReturn;
	}

	/**
	 * Hides the title and home icon, so the action bar holds only the menu items. The work is
	 * skipped below Honeycomb, where getActionBar is not available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void actionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.show();
		}
	}

	/**
	 * On create set default app settings.
	 * 
	 * @param savedInstanceState
	 *            Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. mirrored, mirrorMatrix and mirrorDisplay are set before the
		// TextWatcher is attached, and the watcher is attached before the first setText. That
		// setText therefore already runs afterTextChanged and draws the waiting text into
		// mirrorDisplay.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		actionBar();

		SettingsHelper sh = new SettingsHelper(this, getResources().getString(
				PREFERENCES_NAME_RESOURCE));
		this.color = sh.getIntPreference(PREF_COLOR, COLOR_DEFAULT);

		// The default text size is the display height, applied below in pixels.
		this.size = sh.getIntPreference(
				PREF_SIZE,
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getHeight());

		this.units = sh.getIntPreference(PREF_UNITS, UNITS_DEFAULT);

		Log.d(getClass().getName(), "Setting color : " + this.color);
		Log.d(getClass().getName(), "Setting size : " + this.size);
		Log.d(getClass().getName(), "Setting units : " + this.units);

		this.mirrored = sh.getBooleanPreference(PREF_MIRROR, MIRROR_DEFAULT);

		mirrorMatrix = new Matrix();
		// Values are in row-major order, so the -1 sits on the vertical scale.
		mirrorMatrix.setValues(new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 });

		mirrorDisplay = (ImageView) findViewById(R.id.mirrorDisplay);
		mirrorDisplay.setOnTouchListener(this);

		Typeface typeface = Typeface.createFromAsset(getAssets(), FONT);
		speedDisplay = (TextView) findViewById(R.id.speedDisplay);
		speedDisplay.addTextChangedListener(this);
		speedDisplay.setTypeface(typeface);
		// speedDisplay is never shown itself; it only renders the text that afterTextChanged
		// copies into mirrorDisplay.
		speedDisplay.setVisibility(View.GONE);
		speedDisplay.setTextColor(this.color);
		speedDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size);
		speedDisplay.setText(FIX_WAITING_TEXT);
	}

	@SuppressLint("NewApi")
	private void dimButtons() {
		// Any failure while setting the button brightness is logged, and the full-screen flag is
		// still added.
		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
			getWindow().setAttributes(lp);
		} catch (Throwable e) {
			Log.e(getClass().getName(), "Dim buttons: " + e.getMessage());
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// low profile system bars
			mirrorDisplay.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Only ACTION_DOWN counts: it toggles mirroring and redraws at once, because the text has not
	 * changed and the watcher would not fire. Every other action returns false and is left to the
	 * view.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean toReturn;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switchMirror();
			afterTextChanged(speedDisplay.getEditableText());
			toReturn = true;
			break;
		default:
			toReturn = false;
		}
		return toReturn;
	}

	/**
	 * Saves the new state at once, so onCreate restores it on the next start.
	 */
	public void switchMirror() {
		this.mirrored = !this.mirrored;
		new SettingsHelper(this,
				getResources().getString(PREFERENCES_NAME_RESOURCE))
				.setBooleanPreference(PREF_MIRROR, mirrored);
	}

	/**
	 * The location manager is fetched once and kept. With GPS off, a dialog that the back key
	 * cannot dismiss offers the location settings, or a toast on No. In both cases no updates are
	 * requested now, but returning from settings runs onResume again and repeats this check. With
	 * GPS on, updates have no minimum time and need at least 1 m of movement.
	 */
	private void getGpsUpdates() {
		if (this.locationManager == null) {
			this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		if (!this.locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Yout GPS seems to be disabled, do you want to enable it?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									dialog.cancel();
									Toast toast = Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.no_gps_toast),
											Toast.LENGTH_LONG);
									toast.show();
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			this.locationManager
					.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							0, 1, this);
		}
	}

	/**
	 * Register for GPS updates on app resume
	 */
	public void onResume() {
		getGpsUpdates();
		super.onResume();
	}

	/**
	 * Unregister from GPS updates on app pause
	 */
	@Override
	public void onPause() {
		// locationManager was set by getGpsUpdates in onResume, which always runs before onPause.
		this.locationManager.removeUpdates(this);
		super.onPause();
	}

	@Override
	public void onLocationChanged(final Location newLocation) {
		// getSpeed is in m/s. Example: 13.8889 m/s becomes 13.889, times 3.6 is 50.0004, which
		// rounds to 50 km/h.
		this.currentSpeed = CarHUD.round(newLocation.getSpeed(), 3,
				BigDecimal.ROUND_HALF_UP);
		this.kphSpeed = CarHUD.round(currentSpeed * 3.6, 0,
				BigDecimal.ROUND_HALF_UP);
		// setText fires the watcher, so afterTextChanged redraws mirrorDisplay with the new speed.
		speedDisplay.setText(getUnitDependantSpeed(this.kphSpeed));

	}

	/**
	 * In km/h the value is already whole, so rounding only turns it into a string. For mph it is
	 * divided by 1.609 and rounded to the nearest whole number; for example, 50 gives 31.08, shown
	 * as 31.
	 */
	private String getUnitDependantSpeed(final Double kmhSpeed) {
		if (this.units == UNITS_KMH) {
			return Long.toString(Math.round(kmhSpeed));
		} else {
			// Example: 100 km/h / 1.609 = 62.15, shown as 62.
			return Long.toString(Math.round(kmhSpeed / KM_PER_MILE));
		}
	}

	@Override
	public void onStatusChanged(final String provider, final int status,
			final Bundle extras) {
		// Any status other than AVAILABLE brings back the waiting text. AVAILABLE leaves the
		// display as it is until the next fix.
		if (status != LocationProvider.AVAILABLE) {
			speedDisplay.setText(FIX_WAITING_TEXT);
		}
	}

	@Override
	public void onProviderEnabled(final String provider) {
		/* NOP */
	}

	@Override
	public void onProviderDisabled(final String provider) {
		/* NOP */
	}

	/**
	 * Simple Rounding API
	 */
	public static double round(double unrounded, int precision, int roundingMode) {
		// new BigDecimal(double) keeps the exact binary value of the double, so a decimal stored
		// slightly low can round down. setScale then rounds to precision decimal places; for
		// example, 49.5 with precision 0 and ROUND_HALF_UP gives 50. NaN or infinite input throws
		// NumberFormatException.
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);
		return rounded.doubleValue();
	}

	@Override
	public void colorChanged(int color) {
		// Saves and applies the color, then redraws by hand, because setTextColor leaves the text
		// unchanged and so does not fire the watcher.
		this.color = color;
		new SettingsHelper(this,
				getResources().getString(PREFERENCES_NAME_RESOURCE))
				.setIntPreference(PREF_COLOR, color);
		speedDisplay.setTextColor(color);
		afterTextChanged(speedDisplay.getEditableText());
	}

	/**
	 * Called by the size picker and by the dialog's Cancel with the starting size. Each call saves
	 * the value, applies it in pixels and redraws by hand, as colorChanged does.
	 */
	public void sizeChanged(int size) {
		this.size = size;
		new SettingsHelper(this,
				getResources().getString(PREFERENCES_NAME_RESOURCE))
				.setIntPreference(PREF_SIZE, size);
		speedDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		afterTextChanged(speedDisplay.getEditableText());
	}

	/**
	 * Runs after every text change through the watcher, and directly after color, size and mirror
	 * changes. speedDisplay is GONE and gets no layout pass, so it is measured here against the
	 * display size and laid out at the origin, which gives its drawing cache a size. The cache is
	 * copied into a new bitmap before caching is turned off.
	 */
	public void afterTextChanged(Editable s) {

		if (this.mirrored) {
			/** Render the speed text flipped vertically */

			speedDisplay.measure(
					View.MeasureSpec.makeMeasureSpec(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
									.getDefaultDisplay().getWidth(),
							View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
									.getDefaultDisplay().getHeight(),
							View.MeasureSpec.AT_MOST));
			speedDisplay.layout(0, 0, speedDisplay.getMeasuredWidth(),
					speedDisplay.getMeasuredHeight());

			speedDisplay.setDrawingCacheEnabled(true);
			speedDisplay.buildDrawingCache(true);
			Bitmap bitmap = Bitmap.createBitmap(speedDisplay.getDrawingCache());
			speedDisplay.setDrawingCacheEnabled(false);

			// Applies mirrorMatrix to the snapshot with filtering, giving an upside-down copy of
			// the same size.
			Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), mirrorMatrix, true);
			mirrorDisplay.setImageBitmap(mirroredBitmap);
		} else {
			speedDisplay.measure(
					View.MeasureSpec.makeMeasureSpec(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
									.getDefaultDisplay().getWidth(),
							View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
									.getDefaultDisplay().getHeight(),
							View.MeasureSpec.AT_MOST));
			speedDisplay.layout(0, 0, speedDisplay.getMeasuredWidth(),
					speedDisplay.getMeasuredHeight());

			speedDisplay.setDrawingCacheEnabled(true);
			speedDisplay.buildDrawingCache(true);
			Bitmap bitmap = Bitmap.createBitmap(speedDisplay.getDrawingCache());
			speedDisplay.setDrawingCacheEnabled(false);
			mirrorDisplay.setImageBitmap(bitmap);
		}
		// Keeps the image above the other views, then applies full screen and button dimming
		// again.
		mirrorDisplay.bringToFront();
		dimButtons();
	}

	/**
	 * Required by TextWatcher; only afterTextChanged does any work.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// NOP
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// NOP
	}
}
