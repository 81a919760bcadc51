/*
 * Drives the terrain popup's map types, the basemap fragment and clip shade, and the upgrade
 * purchase through main1_activity under Robolectric, starting from AppStartTest.agreed. Before
 * each test the availability flag and the ChartView zoom and rotation are reset; after each one
 * the stored purchase is cleared and the chart's render thread is stopped and joined, so no thread
 * or purchase leaks into the next test. Tests that need the basemap to follow the chart first
 * start the render thread with agreedAndDrawing, since the basemap camera is moved from rendered
 * frames. Purchases are signed with RSA key pairs made in the test, and one counts only when its
 * signature matches the key the billing helper was built with.
 */
package com.welvanix.android.chart57app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.BillingHelper;
import unnamed.BillingInventory;
import unnamed.BillingStandIn;
import unnamed.BillingServiceConnection;
import unnamed.MapSwitches;
import unnamed.ChartView;
import unnamed.GoogleApiAvailability;
import unnamed.GoogleMapFragment;
import unnamed.InertiaTask;
import unnamed.MapOptionsPopup;
import unnamed.StoreBillingService;
import unnamed.UpgradePurchase;

/**
 * The terrain popup's basemap layers over the basemap stand-in, the upgrade over the billing stand-in (which
 * answers unpaid), and the attribution screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BasemapUpgradeTest {
	main1_activity a;

	@Before
	public void reset() {
		// 0 lets the availability check pass; withoutPlayServicesOrOnlineTheBasemapIsRefused sets
		// 1 to take the refused path.
		GoogleApiAvailability.availability = 0;
		ChartView.zoom = 1;
		ChartView.rotation = 0;
	}

	@After
	public void stopRenderThread() throws InterruptedException {
		// Clears any purchase a test stored so the next test starts unpaid.
		StoreBillingService.setPurchase(null, null);
		if (main1_activity.chartView != null && main1_activity.chartView.renderThread != null) {
			// Destroying the surface ends the render thread; the join waits up to 3 seconds so it
			// does not keep drawing into the next test.
			main1_activity.chartView.onSurfaceTextureDestroyed(null);
			main1_activity.chartView.renderThread.join(3000);
		}
	}

	/** Agrees to the disclaimer and starts the chart's render thread. */
	void agreedAndDrawing() throws InterruptedException {
		a = AppStartTest.agreed();
		// Handing the view a 480 by 800 surface starts its render thread.
		main1_activity.chartView.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 800);
	}

	/** Opens the terrain popup from its status icon and presses a map-type radio. */
	void pickMapType(int radio) {
		a.findViewById(R.id.status_terrain1).performClick();
		// Idled so the popup the click opened is showing before getLatestPopupWindow reads it.
		shadowOf(Looper.getMainLooper()).idle();
		RadioGroup group = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.radioGroupTerrain);
		group.check(radio);
		// Idled again so the map-type change the radio listener posts is applied before the caller
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant and meta state is 0, enough for a
		// single-pointer touch.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void press(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button's handler before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(Dialog d) {
		return String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	@Test
	public void roadMapShowsTheBasemapWhichFollowsAPanAndTheClipShadeDrags() throws Exception {
		agreedAndDrawing();
		// A non-zero origin so the pan below starts from a shifted view rather than the default.
		ChartView.originX = 5;
		ChartView.originY = 3;
		pickMapType(R.id.roadMapRB);

		assertNotNull(a.getFragmentManager().findFragmentByTag("googleFragTag"));
		assertEquals(1, GoogleMapFragment.mapType);
		assertEquals(View.VISIBLE, main1_activity.overlayView.getVisibility());
		View shade = a.findViewById(R.id.layout__clipshade);
		assertEquals(View.VISIBLE, shade.getVisibility());
		assertTrue(MapSwitches.snapEnabled);

		// A drag pans the chart; the render thread's next frame moves the basemap's camera to the new centre.
		double offsetX = ChartView.offsetX;
		touch(main1_activity.chartView, MotionEvent.ACTION_DOWN, 300, 400);
		touch(main1_activity.chartView, MotionEvent.ACTION_MOVE, 250, 380);
		touch(main1_activity.chartView, MotionEvent.ACTION_MOVE, 200, 360);
		touch(main1_activity.chartView, MotionEvent.ACTION_UP, 200, 360);
		// Waits until the fling has ended and the camera longitude equals the negated chart
		// offset, meaning a frame has synced them: an offsetX of -2.5 needs a camera longitude of
		// 2.5.
		AppStartTest.waitFor(() -> InertiaTask.isIdle() && Math.abs(GoogleMapFragment.cameraLongitude + ChartView.offsetX) < 1e-9);
		assertTrue(ChartView.offsetX != offsetX);

		// The shade follows the finger; lifting it ends the drag.
		float ratio = AppState.clipRatio;
		// The drag starts at the shade's bottom edge and moves to y 400, so the clip ratio has to
		// change.
		touch(shade, MotionEvent.ACTION_DOWN, 10, shade.getHeight());
		touch(shade, MotionEvent.ACTION_MOVE, 10, 400);
		touch(shade, MotionEvent.ACTION_UP, 10, 400);
		assertTrue(AppState.clipRatio != ratio);
		assertFalse(AppState.dragging);

		pickMapType(R.id.defaultMapRB);
		assertNull(a.getFragmentManager().findFragmentByTag("googleFragTag"));
		assertEquals(View.GONE, main1_activity.overlayView.getVisibility());
		assertEquals(View.GONE, shade.getVisibility());
		assertFalse(MapSwitches.snapEnabled);
		assertEquals(0, GoogleMapFragment.mapType);
	}

	@Test
	public void theAnchoredLayersPopupOutlivesAGpsPopupAndAnotherOpensOnceItCloses() throws Exception {
		a = AppStartTest.agreed();
		a.findViewById(R.id.menu_button1).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mm_terrain));
		PopupWindow anchored = shadowOf(a.getApplication()).getLatestPopupWindow();
		// Making and dismissing a popup in GPS mode must not close the layers popup that is
		// already anchored.
		new MapOptionsPopup(a, MapOptionsPopup.PopupMode.GPS.code, false).dismiss();
		anchored.getContentView().findViewById(R.id.reset_to_north).performClick();
		assertTrue(anchored.isShowing());

		// Closed other than by its own button, it still lets the next layers popup open.
		anchored.dismiss();
		a.findViewById(R.id.status_terrain1).performClick();
		assertTrue(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void unpaidTheSatelliteMapShowsTheUpgradeDialogAndAPurchaseResultDoesNotVerify() throws Exception {
		agreedAndDrawing();
		// Waits until billing setup has finished so picking the satellite map meets a ready
		// helper.
		AppStartTest.waitFor(() -> UpgradePurchase.instance.billingHelper.setupDone);
		pickMapType(R.id.satelliteMapRB);

		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.upgrade_required), message(upgrade));
		assertNull(a.getFragmentManager().findFragmentByTag("googleFragTag"));
		assertFalse(MapSwitches.snapEnabled);

		// Purchase opens the store's purchase screen; its result comes back with the request code.
		press(upgrade);
		// The purchase screen is launched for a result; the same request code feeds the signed
		// result back below.
		assertEquals(783494390, shadowOf(a).getLastIntentSenderRequest().requestCode);

		// A purchase signed with any key but the app's is refused; the upgrade stays off.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", BillingStandIn.PURCHASE)
				.putExtra("INAPP_DATA_SIGNATURE", BillingStandIn.sign(pair, BillingStandIn.PURCHASE));
		shadowOf(a).callOnActivityResult(783494390, Activity.RESULT_OK, result);
		// The mismatched signature ends in a dialog with this message and the upgrade stays off.
		assertEquals("warning 1278", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(UpgradePurchase.instance.upgradePurchased);
	}

	@Test
	public void aPurchaseVerifiesOnlyWithItsOwnKeyAndRestoresTheMoveMode() throws Exception {
		a = StartApp.start();
		KeyPair own = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The helper is built with the own key's public half, Base64 without line wraps, and
		// checks signatures against it.
		BillingHelper helper = new BillingHelper(a, Base64.encodeToString(own.getPublic().getEncoded(), Base64.NO_WRAP));
		// Connects the helper straight to the billing service instance so no real service bind is
		// needed.
		new BillingServiceConnection(helper, null).onServiceConnected(null, new StoreBillingService(a));
		BillingInventory[] found = new BillingInventory[1];

		StoreBillingService.setPurchase(BillingStandIn.PURCHASE, BillingStandIn.sign(other, BillingStandIn.PURCHASE));
		helper.queryInventoryAsync((result, inventory) -> found[0] = inventory);
		AppStartTest.waitFor(() -> found[0] != null);
		// Signed with the other key, the purchase is dropped from the inventory.
		assertTrue(found[0].purchases.isEmpty());

		// The saved move mode (course up) comes back once the store reports a verified purchase.
		AppSettings.mapOrientation = 2;
		AppSettings.savePreferences(a);
		// Course up (2) is saved and then reset to 0 in memory, so only a restore can bring it
		// back.
		AppSettings.mapOrientation = 0;
		UpgradePurchase.instance.billingHelper = helper;
		StoreBillingService.setPurchase(BillingStandIn.PURCHASE, BillingStandIn.sign(own, BillingStandIn.PURCHASE));
		// Tells the app that purchases changed, which makes it query the store again through the
		// swapped-in helper.
		a.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		AppStartTest.waitFor(() -> UpgradePurchase.instance.upgradePurchased);
		assertEquals(2, AppSettings.mapOrientation);
	}

	@Test
	public void withoutPlayServicesOrOnlineTheBasemapIsRefused() throws Exception {
		agreedAndDrawing();
		GoogleApiAvailability.availability = 1;
		pickMapType(R.id.roadMapRB);
		Dialog required = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.google_play_services_required), message(required));
		assertNull(a.getFragmentManager().findFragmentByTag("googleFragTag"));
		// The error dialog before it offers the fix; coming back without it says Play services are required.
		int shown = ShadowDialog.getShownDialogs().indexOf(required);
		// The dialog shown just before the required message is the error dialog; its positive
		// button starts the activity that offers the fix, with request code 1173900.
		press(ShadowDialog.getShownDialogs().get(shown - 1));
		assertEquals(1173900, shadowOf(a).getNextStartedActivityForResult().requestCode);
		// Coming back cancelled leaves the basemap refused and shows the required message as a
		// toast.
		shadowOf(a).callOnActivityResult(1173900, Activity.RESULT_CANCELED, null);
		assertEquals(a.getString(R.string.google_play_services_required), ShadowToast.getTextOfLatestToast());
		pickMapType(R.id.defaultMapRB);

		GoogleApiAvailability.availability = 0;
		// With no active network the app treats the device as offline and refuses the road map
		// with a toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pickMapType(R.id.roadMapRB);
		assertEquals(a.getString(R.string.not_online), ShadowToast.getTextOfLatestToast());
		pickMapType(R.id.defaultMapRB);
	}

	@Test
	public void theAttributionScreenShowsItsNotice() {
		// The attribution screen is its own activity and is built apart from the map.
		rootActivity r = Robolectric.buildActivity(rootActivity.class).setup().get();
		TextView text = r.findViewById(R.id.attributionTextView1);
		assertEquals(r.getString(R.string.google_play_not_available), text.getText().toString());
	}
}
