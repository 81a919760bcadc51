package com.welvanix.android.chart57app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppSettings;
import unnamed.BillingStandIn;
import unnamed.ChartServer;
import unnamed.StationServer;

/**
 * The app's start under Robolectric (the README's start command): builds main1_activity through create,
 * start and resume, idles, saves a screenshot of the window to target/start.png and prints where. The
 * activity is never destroyed (its onDestroy ends the process).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/** Base URL of the chart server stand-in over stubs/chartserver, started once on a free loopback port. */
	static String chartServerUrl;
	/** The controller of the activity the last start built (for pause and resume). */
	public static ActivityController<main1_activity> controller;

	public static main1_activity start() {
		// The chart server starts once per JVM, and later starts reuse its URL.
		if (chartServerUrl == null)
			chartServerUrl = ChartServer.start(new File("stubs/chartserver"));
		AppSettings.chartServerUrl = chartServerUrl;
		AppSettings.stationServerBase = StationServer.start();
		// Must come before setup resumes the activity. Robolectric forgets the registration after
		// each test, so every start registers again.
		BillingStandIn.register();
		// setup takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(main1_activity.class).setup();
		main1_activity a = controller.get();
		// Idles so work posted during start has run before the caller looks at views.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	public static File screenshot(main1_activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// A window not yet laid out can have zero width or height, and createBitmap refuses a zero
		// size, so each side is at least 1.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The path is relative to the working directory; FileOutputStream fails if target does not
		// exist.
		File f = new File("target", name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			// PNG is lossless, so the quality of 100 has no effect on it.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	@Test
	public void startShowsTheDisclaimer() throws Exception {
		main1_activity a = start();
		TextView text = a.findViewById(R.id.textViewLegalStuff3);
		assertEquals(a.getString(R.string.string1_disclaimer), text.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button1).getVisibility());
		System.out.println("Started main1_activity; screenshot: " + screenshot(a, "start.png").getAbsolutePath());
	}
}
