/*
 * Hosts the chart display. On each resume it rebuilds the billing connection and replaces both GL
 * views in the root layout. On each pause it tears that connection down, stops location tracking,
 * saves preferences and asks both render threads to stop. Most state sits in static fields, so
 * fragments and helper classes can reach the activity's context, the current views and the
 * tracking flags without holding the instance. onStart adds the disclaimer fragment until
 * disclaimerDismissed is set, and until then onResume hides the chart and basemap views.
 */
package com.welvanix.android.chart57app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.BillingServiceConnection;
import unnamed.UpgradePurchase;
import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.MapSwitches;
import unnamed.GpsSpeedometer;
import unnamed.KeyUtils;
import unnamed.LocationFragment;
import unnamed.MainMapFragment;
import unnamed.MapOptionsPopup;
import unnamed.RenderTextureView;
import unnamed.S57RecordUtil;
import unnamed.ChartView;

/**
 * Main activity of the application.
 *
 * Manages the top level views, handles the lifecycle events, checks permissions
 * and sets up the billing connection.
 */
public class main1_activity extends Activity {
	/**
	 * Set to this activity in onStart. The static helpers below use it for system services and
	 * cast it to Activity for permission requests, so they depend on onStart having run.
	 */
	public static Context appContext;

	/**
	 * Allocated once by updateScreenMetrics and refilled on each later call.
	 */
	public static DisplayMetrics displayMetrics;

	/**
	 * Applied as the X rotation of each new chart view that onResume creates.
	 */
	public static float tiltAngle;

	/**
	 * Reset to false only on a fresh onCreate. While it is false, onStart re-adds the disclaimer
	 * and onResume hides the chart views.
	 */
	public static boolean disclaimerDismissed;

	public static String appName;

	public static byte[] dataBuffer;

	public static byte[] payloadBytes;

	/**
	 * Replaced by a new instance on each onResume; volatile so that reads from other threads see
	 * the latest view.
	 */
	public static volatile ChartView chartView;

	public static volatile RenderTextureView chartOverlay;

	public static volatile View overlayView;

	/**
	 * Looked up in onStart, which the lifecycle runs before onResume. onResume relies on it to
	 * insert the chart view at child index 1 and the overlay at index 2.
	 */
	public static volatile ViewGroup rootLayout;

	private final boolean debugMode = false;

	private static boolean orientationLocked;

	public static int screenWidth;

	public static int screenHeight;

	public static volatile boolean showTideStations;

	/**
	 * Starts true and is cleared when the location request is denied; after that,
	 * setLocationTracking(true) returns at once.
	 */
	public static volatile boolean locationPermitted = true;

	public static LocationFragment locationTracker;

	/**
	 * Tells onResume to restore tracking. A denied permission or a disabled GPS provider clears
	 * it, but pausing does not.
	 */
	public static volatile boolean trackingActive;

	public static volatile boolean showBuoyStations;

	public static BroadcastReceiver broadcastReceiver;

	/**
	 * Only errors and final results are acted on; an error plays a short tone through
	 * onSpeechError.
	 */
	RecognitionListener speechListener = new RecognitionListener() {
		@Override
		public final void onReadyForSpeech(Bundle bundle) {
		}

		@Override
		public final void onBeginningOfSpeech() {
		}

		@Override
		public final void onRmsChanged(float v) {
		}

		@Override
		public final void onBufferReceived(byte[] bytes) {
		}

		@Override
		public final void onEndOfSpeech() {
		}

		@Override
		public final void onError(int i) {
			onSpeechError();
		}

		@Override
		public final void onResults(Bundle bundle) {
			// The recognizer lists its matches best first, so entry 0 is the best guess; an empty
			// list does nothing.
			ArrayList<String> r = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

			if (!r.isEmpty()) {
				handleSpeechResult();
				r.get(0).contains("help");
				handleSpeechResult();
			}
		}

		@Override
		public final void onPartialResults(Bundle bundle) {
			ArrayList<String> r = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (!r.isEmpty()) {
				r.get(0).split(" ");
			}
		}

		@Override
		public final void onEvent(int i, Bundle bundle) {
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		int glVersion = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getDeviceConfigurationInfo().reqGlEsVersion;

		appName = getResources().getString(R.string.my_app_name);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Only a fresh start resets the disclaimer flag; on re-creation from a saved state the
		// static flag keeps its value. The layout is set on both.
		if (bundle == null) {
			disclaimerDismissed = false;
		}
		setContentView(R.layout.layout_basic);

		// cache the current screen size
		updateScreenMetrics();
	}

	@Override
	public void onStart() {
		super.onStart();

		rootLayout = (ViewGroup) findViewById(R.id.topLayout1);
		rootLayout.setTag("root view");

		appContext = this;

		// The disclaimer fragment is added on a start until the flag is set, unless it is
		// already showing from an earlier start. One restored from a saved state has no view, as
		// its stub is not in the new layout, so it is replaced.
		final Fragment disclaimer = getFragmentManager().findFragmentByTag("disclaimerTag");
		if (!disclaimerDismissed && (disclaimer == null || disclaimer.getView() == null)) {

			final FragmentManager fm = getFragmentManager();
			final FragmentTransaction ft = fm.beginTransaction();

			ft.setCustomAnimations(android.R.animator.fade_in,
					android.R.animator.fade_out);

			final MainMapFragment disclaimerFragment = MainMapFragment
					.newInstance(" ");

			// The stub is appended as the root's last child and supplies the empty_layout_stub
			// container. The transaction below needs that container to exist when it runs.
			inflateAndAddView(R.layout.layout_disclaimer_stub,
					rootLayout, this,
					"empty_layout_stub1");

			// The stale restored fragment is removed in the same transaction, so only one fragment
			// carries the tag.
			if (disclaimer != null)
				ft.remove(disclaimer);
			ft.add(R.id.empty_layout_stub, disclaimerFragment, "disclaimerTag");

			ft.commit();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
		System.exit(0);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing the activity, so its
		// views and static fields stay in place.
		this.moveTaskToBack(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cease billing connection
		try {
			UpgradePurchase billingManager = UpgradePurchase.instance;
			if (billingManager.purchaseReceiver != null) {
				appContext.unregisterReceiver(billingManager.purchaseReceiver);
				billingManager.purchaseReceiver = null;
			}
			if (billingManager.billingHelper != null) {
				BillingHelper helper = billingManager.billingHelper;
				// The helper is marked not set up and disposed, and its references are dropped, so
				// nothing keeps the unbound connection alive.
				helper.setupDone = false;
				if (helper.serviceConnection != null && helper.context != null)
					helper.context.unbindService(helper.serviceConnection);
				helper.disposed = true;
				helper.context = null;
				helper.serviceConnection = null;
				helper.service = null;
				helper.purchaseListener = null;
				billingManager.billingHelper = null;
			}
		} catch (Exception e) {
		}

		if (GpsSpeedometer.enabled)
			GpsSpeedometer.setGpsVisible(false);

		// This clears the rotation and tracking flags in AppState but leaves trackingActive alone,
		// so onResume can turn tracking back on.
		setLocationTracking(false);

		AppSettings.savePreferences(this);

		if (MainMapFragment.cruiseButton != null) {
			if (MainMapFragment.infoPopup != null)
				MainMapFragment.infoPopup.setVisible(false);
			if (MainMapFragment.queryPopup != null)
				MainMapFragment.queryPopup.setVisible(false);
			MainMapFragment.resetState();
		}

		MainMapFragment.hideMapOverlay(false);

		// The render threads are only flagged to stop; the pause does not wait for them to exit.
		if (chartOverlay != null && chartOverlay.renderThread != null)
			chartOverlay.renderThread.stopRequested = true;
		if (chartView != null && chartView.renderThread != null)
			chartView.renderThread.stopRequested = true;

		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 427 is consumed with no action; any code not listed here goes to the superclass.
		switch (requestCode) {
		case 427:
			break;
		case 1173900: {
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(appContext,
						R.string.google_play_services_required,
						Toast.LENGTH_SHORT).show();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
			break;
		case 783494390: {
			try {
				UpgradePurchase billingManager = UpgradePurchase.instance;
				// When the helper reports that it consumed the result, or there is no helper, the
				// method returns without calling the superclass.
				if (billingManager.billingHelper == null
						|| billingManager.billingHelper.handleActivityResult(
								requestCode, resultCode, data))
					return;
			} catch (Exception e) {
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set up the billing connection
		new UpgradePurchase();
		UpgradePurchase billingManager = UpgradePurchase.instance;
		// The key is put together at run time from three encoded parts, each decoded with its own
		// argument, and handed to the new helper.
		String licenseKey = KeyUtils.decodePart(billingManager.encodedPartA, 3)
				+ KeyUtils.decodePart(billingManager.encodedPartB, 7)
				+ KeyUtils.decodePart(billingManager.encodedPartC, 2);
		billingManager.upgradePurchased = false;
		billingManager.billingHelper = new BillingHelper(billingManager.activity, licenseKey);
		BillingHelper helper = billingManager.billingHelper;
		helper.checkNotDisposed();
		helper.debugLogging = false;
		BillingHelper.OnSetupFinishedListener setupListener = new UpgradePurchase.BillingCallback(billingManager);
		helper.checkNotDisposed();
		if (helper.setupDone)
			throw new IllegalStateException("exception 45204");
		helper.serviceConnection = new BillingServiceConnection(helper, setupListener);
		// The service is bound only if the package manager resolves a service for this intent.
		// Otherwise the listener is told at once with code 3 and an unavailable message, without
		// any bind.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = helper.context.getPackageManager()
				.queryIntentServices(serviceIntent, 0);
		if (services != null && !services.isEmpty()) {
			helper.context.bindService(serviceIntent, helper.serviceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			setupListener.onSetupFinished(new BillingResult(3,
					"Billing service unavailable on device."));
		}

		// The preferences saved by onPause are read back before the distance scale is updated and
		// the views are rebuilt.
		AppSettings.loadPreferences(this);
		S57RecordUtil.updateDistanceScale();

		// The old chart view is detached first so the layout never holds two. Index 1 places the
		// new one just above the first child.
		if (chartView != null) {
			rootLayout.removeView(chartView);
			chartView = null;
		}
		chartView = new ChartView(this);
		rootLayout.addView(chartView, 1);
		chartView.setOpaque(false);
		chartView.setRotationX(tiltAngle);
		chartView.setVisibility(View.VISIBLE);

		// The overlay GL view is rebuilt the same way and sits just above the chart view: drawn
		// after it, its surface comes after the chart view's, whose render thread then already
		// publishes the EGL context the overlay waits for on the UI thread.
		if (chartOverlay != null)
			rootLayout.removeView(chartOverlay);
		chartOverlay = new RenderTextureView(this);
		rootLayout.addView(chartOverlay, 2);
		chartOverlay.setOpaque(false);
		overlayView = findViewById(R.id.googlemap_container);

		// Options are set for the new view; its render thread starts later, from the surface
		// callback, so signalWaiters only wakes one that already runs.
		if (chartView != null) {
			AppState.showTerrain = true;
			AppState.showGpsStatus = true;
			AppState.showWireframe = true;
			AppState.showSafetyContour = false;

			this.signalWaiters();
		}

		MapOptionsPopup.selectMapType(-1);

		// Until the disclaimer is dismissed, the chart and the basemap stay hidden.
		if (!disclaimerDismissed)
			setOverlayVisible(false);

		// If setLocationTracking finds GPS off, it clears trackingActive, and the speedometer is
		// then set hidden.
		if (trackingActive) {
			setLocationTracking(true);
			if (GpsSpeedometer.enabled)
				GpsSpeedometer.setGpsVisible(trackingActive);
		}
	}

	/**
	 * Wakes every thread waiting on the chart render thread's condition. tryLock keeps the caller
	 * from blocking: if another thread holds the lock, the signal is skipped. chartView must be
	 * non-null.
	 */
	public static void signalWaiters() {
		if (chartView.renderThread == null)
			return;

		if (chartView.renderThread.renderLock.tryLock()) {
			chartView.renderThread.renderCondition.signalAll();
			chartView.renderThread.renderLock.unlock();
		}
	}

	/**
	 * Spins the calling thread, converting elapsed nanoseconds to seconds on each pass; for
	 * example, 0.5 loops until 500,000,000 ns have passed. The CPU stays busy the whole time.
	 */
	public static void busyWait(double seconds) {
		long start = System.nanoTime();

		while ((System.nanoTime() - start) / 1000000000.0 <= seconds)
			;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Below API 23 nothing is handled, and other request codes are ignored.
		if (grantResults == null)
			return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (requestCode) {
			// A denial also stops tracking and switches the GPS status off, so onResume will not
			// restart it.
			case 1001: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					locationPermitted = true;
				} else {
					locationPermitted = false;
					trackingActive = false;
					MainMapFragment.setGpsStatusEnabled(false);
				}
				break;
			}
			// A storage denial only raises an alert; nothing else here depends on the answer.
			case 1002: {
				if (grantResults.length <= 0
						|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					AppUtils.showAlertById(R.string._permission_rejection1);
				}
				break;
			}
			default: {
				return;
			}
			}
		}
	}

	/**
	 * Returns true if the permission is held or the platform predates runtime permissions.
	 * Otherwise it starts the request and returns false; the answer arrives later in
	 * onRequestPermissionsResult under code 1001.
	 */
	public static boolean checkLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(appContext,
					"android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
				String[] s = new String[1];
				s[0] = "android.permission.ACCESS_FINE_LOCATION";
				ActivityCompat.requestPermissions((Activity) appContext, s, 1001);
				return false;
			}
		}
		return true;
	}

	/**
	 * Works like checkLocationPermission but shows the reason alert before requesting, with the
	 * answer under code 1002.
	 */
	public static boolean checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(appContext,
					"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				String[] s = new String[1];
				s[0] = "android.permission.WRITE_EXTERNAL_STORAGE";
				AppUtils.showAlertById(R.string._permission_reason1);
				ActivityCompat.requestPermissions((Activity) appContext, s, 1002);
				return false;
			}
		}
		return true;
	}

	/**
	 * Enabling needs the permission flag and an enabled GPS provider; with the provider off, it
	 * clears trackingActive instead. An existing tracker is reused. Disabling resets the chart
	 * view, cancels the pending task and stops and drops the tracker.
	 */
	public static void setLocationTracking(boolean enable) {
		if (enable) {
			if (!locationPermitted)
				return;

			// turn on GPS and reset move handler
			LocationManager m = (LocationManager) appContext
					.getSystemService(LOCATION_SERVICE);
			if (!m.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				trackingActive = false;
				MainMapFragment.setGpsStatusEnabled(false);
			} else {
				LocationFragment.needsRestart = true;
				// Only course-up turns tracking and rotation on here; other orientations leave
				// both flags as they were.
				if (AppSettings.mapOrientation == LocationFragment.MapOrientation.COURSE_UP.value) {
					AppState.trackingEnabled = true;
					AppState.rotationEnabled = true;
				}
				if (locationTracker == null) {
					locationTracker = new LocationFragment(appContext);
				}
			}
		} else {
			AppState.rotationEnabled = false;
			AppState.trackingEnabled = false;
			ChartView.resetView();

			LocationFragment.cancelTask();
			LocationFragment.needsRestart = false;

			if (locationTracker != null) {
				locationTracker.stopUpdates();
				locationTracker = null;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void updateScreenMetrics() {
		final Display display = getWindowManager().getDefaultDisplay();

		if (displayMetrics == null)
			displayMetrics = new DisplayMetrics();

		display.getMetrics(displayMetrics);

		// The size is kept both here and in AppState; onConfigurationChanged refreshes both.
		screenHeight = AppState.screenHeight = displayMetrics.heightPixels;
		screenWidth = AppState.screenWidth = displayMetrics.widthPixels;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		updateScreenMetrics();
	}

	/**
	 * The basemap container is touched only while basemapShown is set. So hiding leaves a
	 * switched-off basemap alone, and showing does not bring it back.
	 */
	public static void setOverlayVisible(boolean visible) {
		int state = View.GONE;
		if (visible)
			state = View.VISIBLE;
		else
			state = View.GONE;

		if (overlayView != null && MapSwitches.basemapShown)
			overlayView.setVisibility(state);
		if (chartView != null)
			chartView.setVisibility(state);
	}

	@SuppressWarnings("deprecation")
	public static void hideSystemButtons(View view) {
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		// Immersive sticky exists only from KitKat on; older levels get the remaining flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		view.setSystemUiVisibility(flags);
	}

	/**
	 * setRequestedOrientation is called only when the request differs from orientationLocked,
	 * which keeps the flag in step with the last request.
	 */
	public final synchronized void setOrientationLocked(boolean enabled) {
		if (orientationLocked && !enabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			orientationLocked = false;
		} else if (!orientationLocked && enabled) {

			if (getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
				orientationLocked = true;
			}
		}
	}

	public static void playTone(int durationMS) {
		// Each call makes its own ToneGenerator on the DTMF stream at volume 100.
		final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_DTMF,
				100);
		tone.startTone(ToneGenerator.TONE_DTMF_1, durationMS);
		// Released on the main thread once the tone's duration has passed, so it plays in full.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				tone.release();
			}
		}, durationMS);
	}

	public static void handleSpeechResult() {
	}

	/** Error cue. */
	public static void onSpeechError() {
		playTone(150);
	}

	/**
	 * Returns null if there is no parent or the inflater cannot be obtained. With attachToRoot
	 * false, inflate returns the layout's own root, which must be a ViewGroup; it is tagged and
	 * added as the last child.
	 */
	public static ViewGroup inflateAndAddView(final int resourceID, ViewGroup parent,
			Context context, String tag) {
		if (parent == null)
			return null;

		LayoutInflater li = null;

		try {
			li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			return null;
		}

		ViewGroup v = (ViewGroup) li.inflate(resourceID, parent,
				false);

		v.setTag(tag);

		parent.addView(v, parent.getChildCount());

		return v;
	}
}
