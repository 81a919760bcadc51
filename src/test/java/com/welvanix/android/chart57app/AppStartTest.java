/*
 * Drives the app's start under Robolectric: each test starts main1_activity through
 * StartApp.start, presses a disclaimer button and checks the views and static state that result.
 * Robolectric's main looper holds posted work until it is idled, so idle, waitFor and agreed are
 * the shared steps that other tests (BasemapUpgradeTest) reuse to reach the agreed state. Static
 * fields survive from test to test in one process, so a test clears what it waits on before
 * acting.
 */
package com.welvanix.android.chart57app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.AppState;
import unnamed.ChartCatalogManager;

/** The start shows the disclaimer; Agree builds the map controls and loads the catalog; Decline ends. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/** Runs what is posted to the main looper. */
	public static void idle() {
		// Runs all work that is due now on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times with a 25 ms sleep, about 5 seconds in all, idling each round so
		// results that worker threads post back are delivered.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(25);
		}
		// Checked once more after the loop so a timeout fails with a message instead of returning
		// quietly.
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Starts the app and presses Agree with storage permission granted. */
	public static main1_activity agreed() throws InterruptedException {
		main1_activity a = StartApp.start();
		// Granting before the click takes the path where Agree goes ahead; without it the click
		// only asks for the permission.
		shadowOf(a.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		a.findViewById(R.id.button1).performClick();
		// Lets the work posted by the Agree click, which builds the map controls, run before
		// callers look up views.
		idle();
		return a;
	}

	@Test
	public void startShowsTheDisclaimer() {
		main1_activity a = StartApp.start();
		TextView text = a.findViewById(R.id.textViewLegalStuff3);
		assertEquals(a.getString(R.string.string1_disclaimer), text.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button2).getVisibility());
		// The menu button is absent because the controls are built only after Agree.
		assertNull(a.findViewById(R.id.menu_button1));
	}

	@Test
	public void agreeBuildsTheControlsAndLoadsTheCatalog() throws InterruptedException {
		// Cleared first because an earlier test may have loaded it, which would let the wait below
		// pass at once.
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
		// Without the permission, the click asks for it with request code 1002 and the disclaimer
		// button stays.
		assertEquals(1002, shadowOf(a).getLastRequestedPermission().requestCode);
		assertNotNull(a.findViewById(R.id.button1));
	}

	@Test
	public void declineFinishesTheActivity() {
		main1_activity a = StartApp.start();
		a.findViewById(R.id.button2).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void reCreatedFromASavedStateShowsTheDisclaimer() {
		StartApp.start();
		Bundle saved = new Bundle();
		// Pausing and saving state acts like the system tearing the activity down; the new
		// activity is then set up from that bundle.
		StartApp.controller.pause().saveInstanceState(saved);
		main1_activity a = Robolectric.buildActivity(main1_activity.class).setup(saved).get();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.button1).getVisibility());
	}

	/** Records whether a tone generator was released. */
	@Implements(ToneGenerator.class)
	public static class ToneShadow extends ShadowToneGenerator {
		/**
		 * Static because Robolectric creates the shadow instance; each test that reads it resets
		 * it first.
		 */
		static boolean released;

		@Implementation
		protected void release() {
			released = true;
		}
	}

	@Test
	@Config(shadows = ToneShadow.class)
	public void aToneIsReleasedOnlyOnceItsDurationHasPassed() {
		ToneShadow.released = false;
		main1_activity.playTone(150);
		// idleFor moves the looper clock: after 100 ms of a 150 ms tone the release has not run,
		// and 50 ms more reaches the duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(ToneShadow.released);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(ToneShadow.released);
	}
}
