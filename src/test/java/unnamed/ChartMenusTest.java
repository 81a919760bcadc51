package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welvanix.android.chart57app.AppStartTest.idle;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvanix.android.chart57app.AppStartTest;
import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The chart jobs of the Charts and Catalog menus and the map buttons, each from its control, on chart
 * folders made with S57TestFiles: the sample cells XX5TEST1 and XX5TEST2 that the built-in catalog lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartMenusTest {
	/**
	 * Fields: name, long name, then four bounds, latitude and longitude as given. ROW1 spans
	 * 42.33..42.37, ROW2 spans 42.37..42.41, and both span -71.07..-71.03.
	 */
	static final String[] ROW1 = { "XX5TEST1", "Sample chart 1", "42.33", "-71.07", "42.37", "-71.03" };
	static final String[] ROW2 = { "XX5TEST2", "Sample chart 2", "42.37", "-71.07", "42.41", "-71.03" };
	final String defaultDir = AppSettings.externalRoot + "/aquariusenc";

	@Before
	public void clear() {
		ChartCatalogManager.cacheCount = 0;
		ChartCatalogManager.catalogs = null;
		ChartCatalogManager.catalogBounds = null;
		ChartCatalogManager.chartStates = null;
		// An empty array rather than null, so code that walks the folders finds none.
		ChartCatalogManager.pathEntries = new ChartCatalogManager.PathEntry[0];
		ChartCatalogManager.firstIndex = -1;
		// Runs after the fields above are nulled or emptied.
		ChartCatalogManager.resetStates();
		AppSettings.setChartFolder(AppSettings.externalRoot, "aquariusenc");
		AppSettings.autoloadCharts = false;
		// boundsMode is a byte, hence the cast.
		AppState.boundsMode = (byte) MainMapFragment.ButtonState.BOUNDS_OFF.value;
		AppState.display.chartId = -1;
		MainMapFragment.selectedIndex = -1;
		MainMapFragment.dataDirLayer = null;
		ChartLoadTask.running = false;
		// These are the folders the tests write to. They are emptied so no cell or CATALOG.031 is
		// left over from an earlier test.
		for (String folder : new String[] { "aquariusenc", "charts", "empty" })
			deleteAll(new File(AppSettings.externalRoot, folder));
	}

	/**
	 * Deletes depth first, because File.delete leaves a folder that is not empty.
	 */
	static void deleteAll(File f) {
		File[] children = f.listFiles();
		// listFiles gives null for a plain file or a missing path, and then the loop stops.
		for (int i = 0; children != null && i < children.length; i++)
			deleteAll(children[i]);
		f.delete();
	}

	/** A folder holding the two sample cells and, given catalog rows, a CATALOG.031 of them. */
	static File chartFolder(String path, String[]... rows) throws IOException {
		File dir = S57TestFiles.writeCells(new File(path), "XX5TEST1", "XX5TEST2");
		// With no rows, no CATALOG.031 is written, and the cells are listed on their own.
		if (rows.length > 0)
			S57TestFiles.write(new File(dir, "CATALOG.031"), S57TestFiles.catalog(rows));
		return dir;
	}

	/** Starts the app, agrees and waits for the catalog of the chart folder and its load states. */
	static main1_activity started() throws InterruptedException {
		main1_activity a = AppStartTest.agreed();
		AppStartTest.waitFor(() -> ChartCatalogManager.chartStates != null);
		return a;
	}

	/** Taps a popup menu's item as a user would. */
	static void tap(PopupMenu menu, int id) {
		// Calls the item listener directly instead of showing the menu. Idle then runs the work
		// the listener posted.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
		idle();
	}

	/** Menu button, Charts, then the item. */
	static void charts(main1_activity a, int id) {
		a.findViewById(R.id.menu_button1).performClick();
		idle();
		tap(MainMapFragment.mainMenu, R.id.mm_charts);
		tap(MainMapFragment.mainSubmenu, id);
	}

	/** Charts, Catalog, then the item of the catalog menu. */
	static void catalog(main1_activity a, int id) {
		charts(a, R.id.mm_charts_searchCat);
		tap(ShadowPopupMenu.getLatestPopupMenu(), id);
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String text(main1_activity a, int id) {
		return a.getString(id);
	}

	static void waitForCharts(int count) throws InterruptedException {
		// The count alone is not enough: the load task may still be running after the count is
		// reached.
		AppStartTest.waitFor(() -> ChartCatalogManager.cacheCount == count && !ChartLoadTask.running);
	}

	static String loadedName(int i) {
		return ChartCatalogManager.baseName(ByteUtil.decodeUtf8(ChartCatalogManager.chartEntries[i].datasetInfo[0].dataSetName));
	}

	/** The view's edges, as the render thread publishes them: lon -71.06..-71.04, the latitudes given. */
	static void view(double south, double north) {
		// With these edges and latitudes 42.34..42.36, the view lies inside ROW1 only. ROW2 starts
		// at 42.37.
		AppState.viewLeft = -71.06;
		AppState.viewRight = -71.04;
		// The top edge takes the north latitude.
		AppState.viewTop = MercatorRenderer.toMercatorY(north);
		AppState.viewBottom = MercatorRenderer.toMercatorY(south);
		AppState.startLevel = AppState.endLevel = 0;
	}

	/** The picker's row at the position, as the list shows it. */
	static CheckedTextView row(ListView list, int position) {
		idle();
		return (CheckedTextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1);
	}

	/** Taps the folder browser's row of the name. */
	static void tapRow(AlertDialog browser, String name) {
		ListView list = browser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The rows are matched by their label text, and the label is what takes the tap.
			TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.textviewROW1_COL1);
			if (label.getText().toString().equals(name)) {
				label.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The layer checkbox of the chart folder at the index, in the Folders as layers dialog. */
	static CheckBox layer(main1_activity a, int index) {
		ViewGroup rows = a.findViewById(R.id.scrollView1_directory_layers);
		// The checkbox is the first child of each folder's row.
		return (CheckBox) ((ViewGroup) rows.getChildAt(index)).getChildAt(0);
	}

	static Feature chartOfFolder(int pathIndex) {
		// catalogId of a loaded chart is the index of the folder it came from.
		for (int i = 0; i < ChartCatalogManager.cacheCount; i++)
			if (ChartCatalogManager.chartEntries[i].catalogId == pathIndex)
				return ChartCatalogManager.chartEntries[i];
		throw new AssertionError("no chart of folder " + pathIndex);
	}

	@Test
	public void theBuiltInCatalogListsTheSampleChartsOfTheDefaultFolder() throws Exception {
		chartFolder(defaultDir);
		started();
		assertEquals(2, ChartCatalogManager.catalogs.length);
		assertEquals("XX5TEST2", ChartCatalogManager.catalogChartName(1));
		assertEquals("Sample chart 1", ByteUtil.decodeLatin1(ChartCatalogManager.catalogs[0].longFileName));
		assertEquals(8, ChartCatalogManager.catalogBounds.length);
		// catalogBounds holds four values per chart, in row order. Index 6 is the third bound of
		// the second chart, 42.41, as in ROW2.
		assertEquals(42.41f, ChartCatalogManager.catalogBounds[6], 1e-4f);
		assertEquals(RecordParser.LoadState.ONDISK.code, ChartCatalogManager.chartStates[0]);
		AppStartTest.waitFor(() -> AppState.catalogLoaded);
	}

	@Test
	public void openFromListLoadsTheCheckedCellsAndLocksLoadedOnes() throws Exception {
		chartFolder(AppSettings.externalRoot + "/charts", ROW1, ROW2);
		AppSettings.setChartFolder(AppSettings.externalRoot, "charts");
		main1_activity a = started();
		charts(a, R.id.mm_charts_openFromList);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = picker.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("XX5TEST1, Sample chart 1", list.getAdapter().getItem(0).toString());
		// The count text starts with a space.
		assertEquals(" 2 charts in /charts", ((TextView) picker.findViewById(R.id.fileopen_count_files)).getText().toString());
		// search by the button: only the second chart stays; check it and load it
		((EditText) picker.findViewById(R.id.edit1_openfilesearch)).setText("chart 2");
		picker.findViewById(R.id.button_search_fileopen).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// a search with no match keeps the list and the chart each row stands for
		((EditText) picker.findViewById(R.id.edit1_openfilesearch)).setText("zzz");
		picker.findViewById(R.id.button_search_fileopen).performClick();
		// "zzz" matches nothing, yet the one-row list from "chart 2" stays.
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).performClick();
		picker.findViewById(R.id.button_checkmark_fileopen).performClick();
		assertFalse(picker.isShowing());
		waitForCharts(1);
		assertEquals("XX5TEST2", loadedName(0));
		assertEquals(RecordParser.LoadState.LOADED.code, ChartCatalogManager.chartStates[1]);
		// again: the loaded chart is locked (checked, not toggled); search by Enter; cancel loads nothing
		charts(a, R.id.mm_charts_openFromList);
		picker = ShadowAlertDialog.getLatestAlertDialog();
		list = picker.getListView();
		// Row 1 is XX5TEST2, loaded above.
		CheckedTextView locked = row(list, 1);
		assertTrue(locked.isChecked());
		// Tapping a loaded chart must leave it checked.
		locked.performClick();
		assertTrue(locked.isChecked());
		EditText search = picker.findViewById(R.id.edit1_openfilesearch);
		search.setText("XX5TEST1");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("XX5TEST1, Sample chart 1", list.getAdapter().getItem(0).toString());
		row(list, 0).performClick();
		picker.findViewById(R.id.button_dismiss_fileopen).performClick();
		assertFalse(picker.isShowing());
		idle();
		// Still only the chart loaded before, so the cancelled XX5TEST1 was not loaded.
		assertEquals(1, ChartCatalogManager.cacheCount);
	}

	@Test
	public void openFromListOfAFolderWithNoChartsSaysSo() throws Exception {
		new File(AppSettings.externalRoot + "/empty").mkdirs();
		AppSettings.setChartFolder(AppSettings.externalRoot, "empty");
		main1_activity a = started();
		// no CATALOG.031: the folder is listed instead, and holds nothing
		assertEquals(0, ChartCatalogManager.catalogs.length);
		// With no CATALOG.031 there are no bounds, only the listed cells.
		assertNull(ChartCatalogManager.catalogBounds);
		charts(a, R.id.mm_charts_openFromList);
		assertEquals(text(a, R.string.no_charts), message());
	}

	@Test
	public void openSelectedLoadsTheMarkedChartsAndAutoloadLoadsTheChartInView() throws Exception {
		chartFolder(defaultDir);
		main1_activity a = started();
		// nothing marked
		charts(a, R.id.mm_charts_openselected);
		assertEquals(text(a, R.string.nothing_selected), message());
		// the second chart marked on the map
		ChartCatalogManager.chartStates[1] *= -1;
		charts(a, R.id.mm_charts_openselected);
		waitForCharts(1);
		assertEquals("XX5TEST2", loadedName(0));
		// autoload on: opening by hand is refused, and the chart on disk that covers the view loads
		charts(a, R.id.mm_charts_autoload);
		assertTrue(AppSettings.autoloadCharts);
		assertTrue(MainMapFragment.mainSubmenu.getMenu().findItem(R.id.mm_charts_autoload).isChecked());
		// Marks chart 0 to try an Open selected by hand. The mark is taken off again after the
		// refusal.
		ChartCatalogManager.chartStates[0] *= -1;
		charts(a, R.id.mm_charts_openselected);
		assertEquals(text(a, R.string.manual_load_reminder1), message());
		assertEquals(1, ChartCatalogManager.cacheCount);
		ChartCatalogManager.chartStates[0] *= -1;
		// the render thread's bounds pass over a view inside the first chart
		view(42.34, 42.36);
		// With autoload on, one bounds pass over the view loads the on-disk chart covering it,
		// which is XX5TEST1 by the view above.
		new BoundsRenderer().drawBounds(null, null, AppState.boundsMode, false, 0);
		idle();
		waitForCharts(2);
		assertEquals(RecordParser.LoadState.LOADED.code, ChartCatalogManager.chartStates[0]);
		charts(a, R.id.mm_charts_autoload);
		assertFalse(AppSettings.autoloadCharts);
	}

	@Test
	public void setChartFolderBrowsesAndUsesTheChosenFolder() throws Exception {
		String[] harbour = { "XX5TEST2", "Harbour chart", "42.37", "-71.07", "42.41", "-71.03" };
		chartFolder(AppSettings.externalRoot + "/charts", harbour);
		main1_activity a = started();
		// the one-time tip; its check button opens the browser on the folder above the chart folder
		charts(a, R.id.mm_set_data_folder);
		// The tip must be dismissed before the browser opens.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.helpmessage_button_dismiss).performClick();
		idle();
		AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppSettings.externalRoot, shadowOf(browser).getTitle().toString());
		TextView status = browser.findViewById(R.id.dirstats);
		assertEquals(text(a, R.string.using_built_in_catalog), status.getText().toString());
		// enter with no folder chosen
		browser.findViewById(R.id.button_dir_level_fwd).performClick();
		assertEquals(text(a, R.string.dir_not_selected), message());
		// statistics of the chosen folder
		tapRow(browser, "charts");
		browser.findViewById(R.id.button_dir_stats).performClick();
		AppStartTest.waitFor(() -> status.getText().toString().startsWith("charts: "));
		assertTrue(status.getText().toString(), status.getText().toString().contains("2 folders @ 8192 bytes, 3 files @ "));
		// enter, parent, enter, home; no SD card
		browser.findViewById(R.id.button_dir_level_fwd).performClick();
		idle();
		assertEquals(AppSettings.externalRoot + "/charts", shadowOf(browser).getTitle().toString());
		assertEquals(3, browser.getListView().getAdapter().getCount());
		browser.findViewById(R.id.button_dir_level_back).performClick();
		idle();
		assertEquals(AppSettings.externalRoot, shadowOf(browser).getTitle().toString());
		tapRow(browser, "charts");
		browser.findViewById(R.id.button_dir_level_fwd).performClick();
		// Home is pressed without idling after entering; home must still land on the root.
		browser.findViewById(R.id.button_dir_home).performClick();
		idle();
		assertEquals(AppSettings.externalRoot, shadowOf(browser).getTitle().toString());
		browser.findViewById(R.id.button_dir_sdcard).performClick();
		assertEquals(text(a, R.string.sdcard_not_detected), message());
		// use as chart folder: the catalog reloads from its CATALOG.031
		tapRow(browser, "charts");
		browser.findViewById(R.id.button_set_data_dir).performClick();
		assertEquals(AppSettings.externalRoot + "/charts", AppSettings.chartDir);
		assertEquals(text(a, R.string.catalog_detected), status.getText().toString());
		// The harbour catalog has one row, so one state.
		AppStartTest.waitFor(() -> ChartCatalogManager.chartStates != null && ChartCatalogManager.chartStates.length == 1);
		assertEquals("Harbour chart", ByteUtil.decodeLatin1(ChartCatalogManager.catalogs[0].longFileName));
		assertEquals(2, ChartCatalogManager.pathCount());
		// every button shows on the 320 dp screen, the check button last
		View check = browser.findViewById(R.id.button_dismiss_fileopen2);
		int[] xy = new int[2];
		check.getLocationOnScreen(xy);
		assertTrue(xy[0] + check.getWidth() <= check.getRootView().getWidth());
		// the check button closes it and names the menu item after the folder
		check.performClick();
		assertFalse(browser.isShowing());
		assertEquals("/charts", MainMapFragment.mainSubmenu.getMenu().findItem(R.id.mm_set_data_folder).getTitle().toString());
	}

	@Test
	public void foldersAsLayersHideAndShowEachFoldersCharts() throws Exception {
		chartFolder(defaultDir);
		chartFolder(AppSettings.externalRoot + "/charts");
		main1_activity a = started();
		// Disabled while only one chart folder exists.
		assertFalse(MainMapFragment.mainSubmenu.getMenu().findItem(R.id.mm_rootPathLayer).isEnabled());
		ChartCatalogManager.chartStates[0] *= -1;
		charts(a, R.id.mm_charts_openselected);
		waitForCharts(1);
		// a second chart folder, with no catalog: its cells are listed; a chart from it
		AppSettings.setChartFolder(AppSettings.externalRoot, "charts");
		// Re-lists the catalog for the newly set folder.
		new ChartFolderBrowser().selectChart(false);
		AppStartTest.waitFor(() -> ChartCatalogManager.chartStates != null);
		// Without a catalog, the cells are listed, and XX5TEST2 comes second.
		assertEquals("XX5TEST2", ChartCatalogManager.catalogChartName(1));
		assertNull(ChartCatalogManager.catalogBounds);
		ChartCatalogManager.chartStates[1] *= -1;
		charts(a, R.id.mm_charts_openselected);
		waitForCharts(2);
		Feature first = chartOfFolder(0), second = chartOfFolder(1);
		charts(a, R.id.mm_rootPathLayer);
		assertTrue(MainMapFragment.mainSubmenu.getMenu().findItem(R.id.mm_rootPathLayer).isEnabled());
		assertTrue(layer(a, 0).isChecked() && layer(a, 1).isChecked());
		// Unchecking folder 1 hides only the chart loaded from it.
		layer(a, 1).performClick();
		assertTrue(second.hidden);
		assertFalse(first.hidden);
		// Invert swaps which folder is hidden, for the charts and the folder entries alike.
		a.findViewById(R.id.button_invert_ddl).performClick();
		assertTrue(first.hidden);
		assertFalse(second.hidden);
		assertTrue(ChartCatalogManager.pathEntries[0].hidden);
		a.findViewById(R.id.button_checkmark_ddl).performClick();
		assertNull(MainMapFragment.dataDirLayer);
	}

	@Test
	public void catalogMenuSelectsInViewClearsAndSearches() throws Exception {
		// No chart folder is written; the built-in catalog alone gives the two rows.
		main1_activity a = started();
		view(42.34, 42.36);
		catalog(a, R.id.mm_charts_selectWithinView);
		assertEquals("selected 1", ShadowToast.getTextOfLatestToast());
		// Only XX5TEST1 covers the 42.34..42.36 view, so only it is marked (negative).
		assertTrue(ChartCatalogManager.chartStates[0] < 0 && ChartCatalogManager.chartStates[1] > 0);
		// Selecting within view also turns on the wireframe bounds.
		assertEquals(MainMapFragment.ButtonState.BOUNDS_WIREFRAME.value, AppState.boundsMode);
		catalog(a, R.id.mm_charts_clearSel);
		assertEquals(0, BoundsRenderer.countNegative());
		catalog(a, R.id.mm_charts_searchCat);
		((EditText) a.findViewById(R.id.edit1_searchcatalog)).setText("Chart 2");
		a.findViewById(R.id.button_checkmark_searchcatalog).performClick();
		assertEquals("1 found", ((TextView) a.findViewById(R.id.catalog_search_result)).getText().toString());
		assertTrue(ChartCatalogManager.chartStates[0] > 0 && ChartCatalogManager.chartStates[1] < 0);
		a.findViewById(R.id.button_dismiss_searchcatalog).performClick();
		assertNull(a.findViewById(R.id.edit1_searchcatalog));
	}

	@Test
	public void mapButtonsCycleBoundsRevealAChartPageChartsAndClear() throws Exception {
		chartFolder(defaultDir);
		main1_activity a = started();
		ChartCatalogManager.chartStates[0] *= -1;
		ChartCatalogManager.chartStates[1] *= -1;
		charts(a, R.id.mm_charts_openselected);
		waitForCharts(2);
		View wireframe = a.findViewById(R.id.menu_button_wireframe);
		wireframe.performClick();
		assertEquals(MainMapFragment.ButtonState.BOUNDS_WIREFRAME.value, AppState.boundsMode);
		wireframe.performClick();
		assertEquals(MainMapFragment.ButtonState.BOUNDS_OFF.value, AppState.boundsMode);
		// reveal the chart of the last pick alone, then the others, then all
		AppState.display.chartId = 1;
		Feature[] charts = ChartCatalogManager.chartEntries;
		View reveal = a.findViewById(R.id.menu_button_reveal_underneath);
		// The first tap shows the chart of the last pick alone, the second shows the others, and
		// the third shows all.
		reveal.performClick();
		assertTrue(charts[0].hidden && !charts[1].hidden);
		reveal.performClick();
		assertTrue(!charts[0].hidden && charts[1].hidden);
		reveal.performClick();
		assertTrue(!charts[0].hidden && !charts[1].hidden);
		// page mode: the arrows page through the loaded charts
		a.findViewById(R.id.menu_button_page_objects_or_charts).performClick();
		// Entering page mode starts at chart 0.
		assertEquals(1, MainMapFragment.pageMode);
		assertEquals(0, AppState.display.chartId);
		a.findViewById(R.id.menu_button_right_arrow).performClick();
		assertEquals(1, AppState.display.chartId);
		// The arrows wrap around: right from the last chart goes to 0, and left from 0 goes to the
		// last.
		a.findViewById(R.id.menu_button_right_arrow).performClick();
		assertEquals(0, AppState.display.chartId);
		a.findViewById(R.id.menu_button_left_arrow).performClick();
		assertEquals(1, AppState.display.chartId);
		// clear ends page mode and the marks
		ChartCatalogManager.chartStates[0] *= -1;
		a.findViewById(R.id.menu_button_clear).performClick();
		assertEquals(0, MainMapFragment.pageMode);
		assertEquals(0, BoundsRenderer.countNegative());
	}
}
