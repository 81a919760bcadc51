package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvanix.android.chart57app.AppStartTest;
import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Charts > Download selected: the terms dialog, the download from the chart server stand-in, its refusals. */
@RunWith(RobolectricTestRunner.class)
public class ChartDownloadTest {
	static final String[] NAMES = { "XX5TEST1", "XX5TEST2" };

	main1_activity a;

	/** Removes the sample charts from the default chart folder (it outlives a test). */
	@After
	public void removeCharts() {
		// Resetting the folder first makes chartDir the default folder even if a test changed it.
		AppSettings.setChartFolder(AppSettings.externalRoot, "aquariusenc");
		for (String n : NAMES) {
			// The chart file is deleted before its folder, because File.delete doesn't remove a
			// folder that isn't empty.
			new File(AppSettings.chartDir, n + "/" + n + ".000").delete();
			new File(AppSettings.chartDir, n).delete();
		}
	}

	@Before
	public void start() throws InterruptedException {
		// Cleared so that the wait below sees the states of this start's catalog load.
		ChartCatalogManager.cacheCount = 0;
		ChartCatalogManager.catalogs = null;
		ChartCatalogManager.chartStates = null;
		removeCharts();
		// With both flags cleared, the first Download selected shows the terms dialog.
		MainMapFragment.downloadReady = false;
		MainMapFragment.networkReady = false;
		a = AppStartTest.agreed();
		AppStartTest.waitFor(() -> ChartCatalogManager.chartStates != null);
	}

	/** Taps Charts > Download selected and idles. */
	static void tapDownloadSelected() {
		ChartMenusTest.tap(MainMapFragment.mainSubmenu, R.id.mm_charts_downloadSelected);
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		AppStartTest.idle();
	}

	@Test
	public void downloadOfTwoSelectedChartsUnpacksThemIntoTheChartFolder() throws Exception {
		for (int i = 0; i < NAMES.length; i++) {
			assertEquals(NAMES[i], ChartCatalogManager.catalogChartName(i));
			assertEquals(RecordParser.LoadState.NOTLOADED.code, ChartCatalogManager.chartStates[i]);
			// Negating the NOTLOADED state selects the chart for the download.
			ChartCatalogManager.chartStates[i] *= -1;
		}
		tapDownloadSelected();
		AlertDialog terms = latestDialog();
		// The message begins with the will_download_from text followed by the server URL.
		assertTrue(message(terms), message(terms).startsWith(a.getString(R.string.will_download_from) + AppSettings.chartServerUrl));

		// Read now opens the terms page and shows the dialog again.
		press(terms, AlertDialog.BUTTON_NEUTRAL);
		// The started view Intent carries the server URL as its data.
		Intent view = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(AppSettings.chartServerUrl, view.getDataString());
		AlertDialog again = latestDialog();
		assertTrue(again != terms && again.isShowing());

		press(again, AlertDialog.BUTTON_POSITIVE);
		AppStartTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("2 charts downloaded ("));
		for (int i = 0; i < NAMES.length; i++) {
			String n = NAMES[i];
			assertArrayEquals(Files.readAllBytes(new File("stubs/chartserver/" + n + "/" + n + ".000").toPath()),
					Files.readAllBytes(new File(AppSettings.chartDir, n + "/" + n + ".000").toPath()));
			// The zip is gone from downloadDir once it has been unpacked.
			assertFalse(new File(AppSettings.downloadDir, n + ".zip").exists());
			assertEquals(RecordParser.LoadState.ONDISK.code, ChartCatalogManager.chartStates[i]);
		}
		// Both flags are now set, so the next Download selected starts at once, without the dialog.
		assertTrue(MainMapFragment.downloadReady && MainMapFragment.networkReady);

		// A chart in memory that is downloaded again stays loaded.
		AppSettings.autoloadCharts = false;
		ChartCatalogManager.chartStates[0] *= -1;
		ChartMenusTest.charts(a, R.id.mm_charts_openselected);
		ChartMenusTest.waitForCharts(1);
		// Selecting the now LOADED chart again means the second download has to keep it LOADED.
		ChartCatalogManager.chartStates[0] *= -1;
		tapDownloadSelected();
		AppStartTest.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("1 chart downloaded ("));
		assertEquals(RecordParser.LoadState.LOADED.code, ChartCatalogManager.chartStates[0]);
	}

	@Test
	public void chartThatFailsToUnpackIsNeitherMarkedOnDiskNorCounted() throws Exception {
		// A file with the chart's name is in the way of its folder.
		new File(AppSettings.chartDir).mkdirs();
		new File(AppSettings.chartDir, "XX5TEST1").createNewFile();
		MainMapFragment.downloadSelected("/XX5TEST1/");
		AppStartTest.waitFor(() -> "Error downloading file".equals(ShadowToast.getTextOfLatestToast()));
		// The failed chart keeps its NOTLOADED state.
		assertEquals(RecordParser.LoadState.NOTLOADED.code, ChartCatalogManager.chartStates[0]);
	}

	@Test
	public void unknownChartReportsTheServersErrorAndTheOthersStillDownload() throws Exception {
		// The server knows no XX5NONE, so it answers 404 while XX5TEST2 still downloads. Two
		// toasts follow, the last one counting 1 downloaded and 1 failed.
		MainMapFragment.downloadSelected("/XX5NONE/XX5TEST2/");
		AppStartTest.waitFor(() -> ShadowToast.shownToastCount() >= 2);
		assertTrue(ShadowToast.showedToast("Server returned HTTP 404 Not Found"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("1 chart downloaded \\(.* Mbps\\)\n\\(1 failed\\)"));
		assertTrue(new File(AppSettings.chartDir, "XX5TEST2/XX5TEST2.000").exists());
		// No folder is made for the chart that failed.
		assertFalse(new File(AppSettings.chartDir, "XX5NONE").exists());
	}

	@Test
	public void refusesOfflineAndWithNothingSelected() throws Exception {
		// Online with nothing selected: the terms dialog, then Agree gives the code's message.
		tapDownloadSelected();
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// With the flags reset, the terms dialog came first; Agree then gives the nothing-selected
		// message.
		assertEquals("nothing selected !", message(latestDialog()));
		// The terms were not read, so the dialog comes again; Cancel clears the flags.
		assertTrue(MainMapFragment.downloadReady);
		tapDownloadSelected();
		press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(MainMapFragment.downloadReady || MainMapFragment.networkReady);

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network info makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A chart is selected, so the refusal below comes from the network check and not from an
		// empty selection.
		ChartCatalogManager.chartStates[0] *= -1;
		AlertDialog before = latestDialog();
		tapDownloadSelected();
		// A new dialog must appear, not the one from before.
		assertTrue(latestDialog() != before);
		assertEquals(a.getString(R.string.not_online), message(latestDialog()));
		// The task refuses too, should the network go while the dialog is open.
		MainMapFragment.downloadSelected("/XX5TEST1/");
		AppStartTest.waitFor(() -> a.getString(R.string.not_online).equals(ShadowToast.getTextOfLatestToast()));
		// The refused task writes no chart folder.
		assertFalse(new File(AppSettings.chartDir, "XX5TEST1").exists());
	}
}
