/*
 * Drives the CarHUD activity through Robolectric: launch, GPS prompts, simulated fixes, the
 * options menu, touch mirroring, and the colour and size dialogs. Fixes go through the shadow
 * LocationManager, and the main looper is idled so listener callbacks run before each assertion.
 * Settings are checked in the "CarHUD" preferences under the keys "Units", "Mirror", "Color" and
 * "Size". Restarts go through destroy followed by start(), so anything the activity keeps only in
 * memory is lost between them.
 */
package cz.elnerio.carhud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.elnerio.carhud.widgets.FontSizePicker;

/**
 * Native graphics gives the bitmaps real pixels, which getPixel and sameAs need for the mirror and
 * colour checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarHUDTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the launcher activity of the manifest, as Android would. */
	private ActivityController<CarHUD> start() {
		// Going through the launch intent also proves that the manifest's launcher is CarHUD.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		assertEquals(CarHUD.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(CarHUD.class, launch).setup();
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("CarHUD", Context.MODE_PRIVATE);
	}

	private TextView speed(CarHUD activity) {
		return (TextView) activity.findViewById(R.id.speedDisplay);
	}

	private Bitmap shown(CarHUD activity) {
		ImageView image = (ImageView) activity.findViewById(R.id.mirrorDisplay);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/**
	 * Speed is in metres per second. Idling the looper delivers the location before the caller
	 * reads the display.
	 */
	private void fix(float speed, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String unitTitle(CarHUD activity) {
		// A fresh menu is built through create and prepare because the unit item's title names the
		// current unit.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.getItem(0).getTitle().toString();
	}

	/**
	 * The display height is the text size the activity uses when no size is saved.
	 */
	private int displayHeight(CarHUD activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	@Test
	public void launchShowsWaitingTextRenderedUnderTheActionBar() {
		CarHUD activity = start().get();
		ActionBar bar = activity.getActionBar();
		assertTrue(bar.isShowing());
		assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
		assertEquals("gps", speed(activity).getText().toString());
		assertEquals(Color.GREEN, speed(activity).getCurrentTextColor());
		// The default text size equals the display height.
		assertEquals(displayHeight(activity), speed(activity).getTextSize(), 0);
		assertTrue(shown(activity).getWidth() > 0);
	}

	@Test
	public void gpsOffOffersSettingsOrToastsOnNo() {
		// GPS is turned off before start so the prompt appears when the activity first runs.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<CarHUD> controller = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(controller.get()).getNextStartedActivity().getAction());

		// Resuming shows the prompt again, since GPS is still off.
		controller.pause().resume();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(context.getString(R.string.no_gps_toast), ShadowToast.getTextOfLatestToast());
		// After No, no GPS updates are requested.
		assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void fixShowsRoundedSpeedInChosenUnit() {
		CarHUD activity = start().get();
		assertFalse(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// 13.8889 m/s × 3.6 = 50.00 km/h, shown as "50". After the unit switch, 27.7778 m/s ÷
		// 0.44704 = 62.14 mph, shown as "62".
		fix(13.8889f, 50);
		assertEquals("50", speed(activity).getText().toString());
		shadowOf(activity).clickMenuItem(R.id.change_units);
		fix(27.7778f, 50.001);
		assertEquals("62", speed(activity).getText().toString());
	}

	@Test
	public void lostFixShowsWaitingText() {
		CarHUD activity = start().get();
		fix(10, 50);
		// AVAILABLE keeps the last speed; 10 m/s × 3.6 shows "36".
		activity.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
		assertEquals("36", speed(activity).getText().toString());
		activity.onStatusChanged(LocationManager.GPS_PROVIDER,
				LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertEquals("gps", speed(activity).getText().toString());
	}

	@Test
	public void unitsMenuTogglesSavesAndNamesTheUnit() {
		CarHUD activity = start().get();
		assertEquals("km/h", unitTitle(activity));
		shadowOf(activity).clickMenuItem(R.id.change_units);
		assertEquals("Speed in mph", ShadowToast.getTextOfLatestToast());
		// These assertions show that 0 is stored for mph and 1 for km/h, and that each toggle is
		// saved at once.
		assertEquals(0, prefs().getInt("Units", -1));
		assertEquals("mph", unitTitle(activity));
		shadowOf(activity).clickMenuItem(R.id.change_units);
		assertEquals("Speed in km/h", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs().getInt("Units", -1));
	}

	@Test
	public void touchFlipsTheImageVerticallyAndBack() {
		CarHUD activity = start().get();
		ImageView image = (ImageView) activity.findViewById(R.id.mirrorDisplay);
		Bitmap plain = shown(activity);
		// A single ACTION_DOWN toggles the mirror and saves it.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Bitmap flipped = shown(activity);
		assertTrue(prefs().getBoolean("Mirror", false));
		assertFalse(plain.sameAs(flipped));
		// Each row y must equal row h − 1 − y of the flipped image; with h = 100, row 0 pairs with
		// row 99.
		int h = plain.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < plain.getWidth(); x++) {
				assertEquals(plain.getPixel(x, y), flipped.getPixel(x, h - 1 - y));
			}
		}
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(plain.sameAs(shown(activity)));
		assertFalse(prefs().getBoolean("Mirror", true));
	}

	@Test
	public void settingsAreReadBackOnNextStart() {
		ActivityController<CarHUD> controller = start();
		CarHUD activity = controller.get();
		// These are the callbacks the dialogs and touch would call, invoked directly here to set
		// every setting before the restart.
		activity.colorChanged(Color.RED);
		activity.sizeChanged(120);
		shadowOf(activity).clickMenuItem(R.id.change_units);
		activity.onTouch(activity.findViewById(R.id.mirrorDisplay),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		controller.pause().stop().destroy();

		activity = start().get();
		assertEquals(Color.RED, speed(activity).getCurrentTextColor());
		assertEquals(120, speed(activity).getTextSize(), 0);
		assertEquals("mph", unitTitle(activity));
		// The mirror state is read from the activity's field directly.
		assertTrue(activity.mirrored);
	}

	@Test
	public void pauseStopsLocationUpdates() {
		// The fix comes after pause, so "gps" proves that no update reached the display.
		CarHUD activity = start().pause().get();
		assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		fix(20, 50);
		assertEquals("gps", speed(activity).getText().toString());
	}

	private void pickColor(CarHUD activity, int r, int g, int b, int expectedStart) {
		shadowOf(activity).clickMenuItem(R.id.change_color);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.pickcolor), shadowOf(dialog).getTitle());
		// Child 0 of the content frame is the dialog's vertical layout: bars at 0–2, the swatch at
		// 3 and OK at 4.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		SeekBar[] bars = new SeekBar[3];
		int[] values = { r, g, b };
		for (int i = 0; i < 3; i++) {
			bars[i] = (SeekBar) content.getChildAt(i);
			// This uses the same shift as the dialog, so Color.RED is expected to seed 255, 0 and
			// 0.
			assertEquals((expectedStart >> (16 - 8 * i)) & 0xFF, bars[i].getProgress());
			// Moving a bar only repaints the swatch; nothing reaches the activity until OK.
			bars[i].setProgress(values[i]);
		}
		content.getChildAt(4).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void colorMenuPicksSavesAndReplacesTheColor() {
		ActivityController<CarHUD> controller = start();
		CarHUD activity = controller.get();
		Bitmap green = shown(activity);
		pickColor(activity, 255, 0, 0, Color.GREEN);
		assertEquals(Color.RED, speed(activity).getCurrentTextColor());
		assertEquals(Color.RED, prefs().getInt("Color", 0));
		// Picking a colour also redraws the mirrored bitmap, not just the text.
		assertFalse(green.sameAs(shown(activity)));
		pickColor(activity, 0, 0, 255, Color.RED);
		assertEquals(Color.BLUE, speed(activity).getCurrentTextColor());
		controller.pause().stop().destroy();
		assertEquals(Color.BLUE, speed(start().get()).getCurrentTextColor());
	}

	@Test
	public void sizeMenuResizesLiveAndCancelRestores() {
		CarHUD activity = start().get();
		int start = displayHeight(activity);
		shadowOf(activity).clickMenuItem(R.id.change_size);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.selectfontsize), shadowOf(dialog).getTitle());
		FontSizePicker picker = (FontSizePicker) dialog.findViewById(R.id.sizePicker);
		// The picker opens at the current size, which at first is the display height.
		assertEquals(start, picker.getProgress());
		picker.setProgress(0);
		// Progress 0 reads back as 1, so the layout sets the lowest size to 1.
		assertEquals(1, picker.getProgress());
		picker.setProgress(100);
		assertEquals(100, speed(activity).getTextSize(), 0);
		// The size is applied and saved on every move, before OK is pressed.
		assertEquals(100, prefs().getInt("Size", 0));
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(100, speed(activity).getTextSize(), 0);

		shadowOf(activity).clickMenuItem(R.id.change_size);
		dialog = ShadowDialog.getLatestDialog();
		picker = (FontSizePicker) dialog.findViewById(R.id.sizePicker);
		assertEquals(100, picker.getProgress());
		picker.setProgress(200);
		assertEquals(200, speed(activity).getTextSize(), 0);
		// Cancel puts back both the text size and the saved value from before the dialog opened,
		// here 100 rather than 200.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(100, speed(activity).getTextSize(), 0);
		assertEquals(100, prefs().getInt("Size", 0));
	}
}
