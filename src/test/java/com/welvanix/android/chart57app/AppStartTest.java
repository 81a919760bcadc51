package com.welvanix.android.chart57app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppState;
import unnamed.ChartCatalogManager;

/** The start shows the disclaimer; Agree builds the map controls and loads the catalog; Decline ends. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/** Runs what is posted to the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(25);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Starts the app and presses Agree with storage permission granted. */
	public static main1_activity agreed() throws InterruptedException {
		main1_activity a = StartApp.start();
		shadowOf(a.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		a.findViewById(R.id.button1).performClick();
		idle();
		return a;
	}

	@Test
	public void startShowsTheDisclaimer() {
		main1_activity a = StartApp.start();
		TextView text = a.findViewById(R.id.textViewLegalStuff3);
		assertEquals(a.getString(R.string.string1_disclaimer), text.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button2).getVisibility());
		assertNull(a.findViewById(R.id.menu_button1));
	}

	@Test
	public void agreeBuildsTheControlsAndLoadsTheCatalog() throws InterruptedException {
		ChartCatalogManager.catalogs = null;
		main1_activity a = agreed();
		assertTrue(main1_activity.disclaimerDismissed);
		assertNull(a.findViewById(R.id.button1));
		assertNotNull(main1_activity.chartOverlay);
		assertEquals(R.id.googlemap_container, main1_activity.overlayView.getId());
		assertNotNull(a.findViewById(R.id.menu_button1));
		assertNotNull(a.findViewById(R.id.status_terrain1));
		assertTrue(AppState.setupDone);
		waitFor(() -> ChartCatalogManager.catalogs != null);
	}

	@Test
	public void agreeWithoutStoragePermissionAsksForIt() {
		main1_activity a = StartApp.start();
		a.findViewById(R.id.button1).performClick();
		assertEquals(1002, shadowOf(a).getLastRequestedPermission().requestCode);
		assertNotNull(a.findViewById(R.id.button1));
	}

	@Test
	public void declineFinishesTheActivity() {
		main1_activity a = StartApp.start();
		a.findViewById(R.id.button2).performClick();
		assertTrue(a.isFinishing());
	}
}
