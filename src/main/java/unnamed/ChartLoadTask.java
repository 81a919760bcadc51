package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.welvanix.android.chart57app.main1_activity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * AsyncTask that reads the chart files named in a slash-separated path list,
 * loads each one that is not already in memory, and then re-sorts the chart
 * cache by {@link #byScaleThenArea}.
 */
public final class ChartLoadTask extends AsyncTask<String, Object, Object>
{
	/** Operation mode requested by the UI — see {@link LoadMode}. */
	public static volatile int mode = LoadMode.NONE.code;

	/** {@code true} while a load is in progress; set in {@code onPreExecute}
	 *  and cleared in {@code onPostExecute}. */
	public static volatile boolean running = false;

	// ---- Statistics from the most recently completed load ----
	private int attempted      = 0;   // total paths in the list
	private int notFound       = 0;   // files missing from disk
	private int alreadyLoaded  = 0;   // charts already in memory
	private int failed         = 0;   // charts that failed to load
	private int outOfMemory    = 0;   // charts rejected for insufficient memory
	private int skipped        = 0;   // paths not attempted after the memory limit was reached

	private Context context;

	public ChartLoadTask(Context context)
	{
		this.context = context;
	}

	// =========================================================================
	// Internal helpers
	// =========================================================================

	/** Comparator that sorts Features largest-area first (descending). */
	private static Comparator<Feature> byArea = new Comparator()
	{
		public final int compare(Object obj1, Object obj2)
		{
			double area1, area2;

			Feature d1 = (Feature)obj1;
			Feature d2 = (Feature)obj2;

			area2 = Math.abs(d2.extent.maxX  - d2.extent.minX)
				  * Math.abs(d2.extent.maxY   - d2.extent.minY);

			area1 = Math.abs(d1.extent.maxX  - d1.extent.minX)
				  * Math.abs(d1.extent.maxY   - d1.extent.minY);

			if (area2 > area1) return  1;
			if (area2 < area1) return -1;

			return 0;
		}
	};

	/**
	 * Comparator that sorts by {@code cellInfo[0].compilationScale} descending; when the
	 * counts differ by less than 1, the larger bounding-box area comes first.
	 * Null entries are sorted to the end.
	 */
	private static Comparator<Feature> byScaleThenArea = new Comparator()
	{
		public final int compare(Object obj1, Object obj2)
		{
			double area1, area2;

			Feature d1 = (Feature)obj1;
			Feature d2 = (Feature)obj2;

			// Nulls compare greater than any entry, so they collect at the end of the sorted
			// range.
			if (d1 == null) return 1;
			if (d2 == null) return -1;

			double scale1 = d1.cellInfo[0].compilationScale;
			double scale2 = d2.cellInfo[0].compilationScale;

			// If the values differ by less than 1, fall back to bounding-box area
			if (Math.abs(scale1 - scale2) < 1.0)
			{
				area2 = Math.abs(d2.extent.maxX - d2.extent.minX)
					  * Math.abs(d2.extent.maxY  - d2.extent.minY);
				area1 = Math.abs(d1.extent.maxX - d1.extent.minX)
					  * Math.abs(d1.extent.maxY  - d1.extent.minY);

				if (area2 > area1) return  1;
				if (area2 < area1) return -1;
			}
			else
			{
				// Sort descending: scale2 > scale1 → d2 comes first
				if (scale2 > scale1) return  1;
				if (scale2 < scale1) return -1;
			}

			return 0;
		}
	};

	/**
	 * Iterates the slash-separated path list, calling
	 * {@link ChartCatalogManager#loadChartFile} for each file not already in
	 * memory.  Runs entirely on the background thread.
	 *
	 * <ol>
	 *   <li>Count the paths via {@link ChartCatalogManager#countNames}.</li>
	 *   <li>For each path: find the {@code .000} file on disk (two possible
	 *       directory layouts), check {@link ChartCatalogManager#isChartLoaded},
	 *       then call {@code loadChartFile()}.</li>
	 *   <li>Stop early once charts have been recycled
	 *       ({@code recycledCount > 0}); record the remaining paths as skipped.</li>
	 *   <li>If {@code cacheCount > 1}, re-sort by {@link #byScaleThenArea}
	 *       and drop trailing null entries from the count.</li>
	 * </ol>
	 */
	private Integer loadCharts(String... params)
	{
		Integer result = Integer.valueOf(0);

		attempted = 0;
		notFound = 0;
		alreadyLoaded = 0;
		failed = 0;
		outOfMemory = 0;
		skipped = 0;

		String pathArray = params[0];

		attempted = ChartCatalogManager.countNames(pathArray);
		if (attempted == 0)
			return result;
		
		int statusResult = 1;
		int offset = 0;

		for (int i = 0; i < attempted; i++)
		{
			// The list is expected to start with '/' and end with '/', e.g. "/A/B/": offset skips
			// the slash before each name and indexOf finds the one after it.
			offset++;
			int slashIndex = pathArray.indexOf('/', offset);
			String chartName = pathArray.substring(offset, slashIndex);

			offset = slashIndex;

			// Two possible directory layouts:
			// Layout 1: chartDirPath + "/ChartName/ChartName.000"  (folder inside chart directory)
			// Layout 2: chartDirPath + "/ChartName.000"            (.000 at root of chart directory)
			String chartFilePath = AppSettings.chartDirPath + File.separator + chartName + File.separator + chartName + ".000";

			if (!AppUtils.fileExists(chartFilePath))
				chartFilePath = AppSettings.chartDirPath + File.separator + chartName + ".000";

			if (!AppUtils.fileExists(chartFilePath))
			{
				notFound++;
				continue;
			}

			if (ChartCatalogManager.isChartLoaded(chartName))
			{
				alreadyLoaded++;
				continue;
			}

			// Once a load has returned a negative result, later charts are not loaded
			int loadResult = statusResult;
			
			if (statusResult >= 0)
				loadResult = ChartCatalogManager.loadChartFile(chartFilePath);

			// Recycling is checked after each load, so the chart that triggered it is neither
			// failed nor skipped; skipped counts only the paths after index i.
			if (ChartCatalogManager.recycledCount > 0)
			{
				// The memory limit was reached and charts were recycled.  Stop
				// loading; record all remaining paths as skipped (not attempted).
				skipped = (attempted - i) - 1;
				break;
			}
			else if (loadResult <= 0)
			{
				failed++;

				// A result of -1 is treated as out of memory; it is also counted in failed.
				if (loadResult == -1)
					outOfMemory++;

				ChartCatalogManager.setStateByName(chartName, RecordParser.LoadState.FAILED.code);
			}

			statusResult = loadResult;
		}

		if (ChartCatalogManager.cacheCount > 1)
		{
			// Re-sort the cache; null entries end up at the end and are trimmed from the count.
			Arrays.sort(ChartCatalogManager.chartEntries, 0, ChartCatalogManager.cacheCount, byScaleThenArea);

			if (ChartCatalogManager.chartEntries[(ChartCatalogManager.cacheCount - 1)] == null)
			{
				int nullCount = 0;
				// Stops at index 1, so slot 0 is never counted even if null.
				for (int i = (ChartCatalogManager.cacheCount - 1); i > 0; i--)
				{
					Feature f = ChartCatalogManager.chartEntries[i];
					if (f == null)
						nullCount++;
					else
						break;
				}

				synchronized(this)
				{
					ChartCatalogManager.cacheCount -= nullCount;
				}

			}
		}

		// Any missing, already-loaded or failed chart makes the run report 0, which selects the
		// summary message in onPostExecute.
		if (failed > 0 || alreadyLoaded > 0 || notFound > 0)
			return Integer.valueOf(0);

		return Integer.valueOf(1);
	}

	/** Called on the UI thread after the background work completes.
	 *  Hides the file-load indicator and reports the memory-limit or failure
	 *  summary in a Toast or message dialog. */
	@Override
	protected final void onPostExecute(Object param)
	{
		String statusMsg;
		Integer result = (Integer)param;

		if (MainMapFragment.fileLoadIndicator != null)
			MainMapFragment.fileLoadIndicator.setVisibility(View.GONE);

		// A single clean load in READ_ONCE mode with at most one cached chart reinitializes the
		// manager.
		if ((result.intValue() == 1)
			&& (ChartCatalogManager.cacheCount < 2)
			&& (mode == LoadMode.READ_ONCE.code))
		{
			ChartCatalogManager.initialize();
		}

		try
		{
			if (ChartCatalogManager.recycledCount > 0)
			{
				int added = ChartCatalogManager.recycledCount;

				if (added == 1)
					statusMsg = "Memory limit reached, 1 chart recycled";
				else
					statusMsg = "Memory limit reached, " + Integer.toString(added) + " charts recycled";

				if (skipped > 0)
					statusMsg += ", skipped " + skipped;

				Toast.makeText(MainMapFragment.activity.getApplicationContext(), statusMsg, Toast.LENGTH_LONG).show();
			}
			else if (result.intValue() == 0)
			{
				statusMsg = "";

				String notFoundMsg = null;
				if (notFound > 0)
					notFoundMsg = "Charts not found (not downloaded): " + notFound;
				
				String foundMsg = null;
				if (alreadyLoaded > 0)
					foundMsg = "Charts already in memory (skipped): " + alreadyLoaded;

				String failMsg = null;
				if (failed > 0)
					failMsg = "Failed: " + failed;

				String memMsg = null;
				if (outOfMemory > 0)
					memMsg = " -skipped due to insufficient memory: " + outOfMemory;

				if (notFoundMsg != null)
					statusMsg = statusMsg + notFoundMsg + "\n";

				if (foundMsg != null)
					statusMsg = statusMsg + foundMsg + "\n";

				if (failMsg != null)
					statusMsg = statusMsg + failMsg + "\n";

				if (memMsg != null)
					statusMsg = statusMsg + memMsg + "\n";

				if (statusMsg.length() > 0)
				{
					// Shows a Toast when the flag is set, otherwise a dialog that also includes
					// the attempted total.
					if (AppSettings.autoloadCharts != false)
					{
						Toast.makeText(MainMapFragment.activity.getApplicationContext(), statusMsg, Toast.LENGTH_LONG).show();
					}
					else
					{
						AppUtils.showMessageDialog("Total charts attempted: " + attempted + "\n" + statusMsg);
					}
				}
			}
		}
		catch (Exception exception)
		{
		}

		// Flags are reset last so waiters observe running as true until the summary has been
		// shown.
		main1_activity.signalWaiters();
		running = false;
		mode = LoadMode.NONE.code;
	}

	/** Not used — progress reporting is not implemented for this task. */
	@Override
	protected final void onProgressUpdate(Object[] values)
	{
	}

	/** Called on the UI thread immediately before starting the background work. */
	@Override
	protected final void onPreExecute()
	{
		running = true;
		ChartCatalogManager.recycledCount = 0;

		if (MainMapFragment.fileLoadIndicator != null)
			MainMapFragment.fileLoadIndicator.setVisibility(View.VISIBLE);
	}

	/** Runs the chart-file loading on a background thread.
	 *  Casts the arguments back to String[] (the path list)
	 *  and delegates to {@link #loadCharts}. */
	@Override
	protected final Object doInBackground(String[] params)
	{
		return loadCharts(params);
	}

	/**
	 * Mode codes passed via {@link #mode} to control post-load behaviour.
	 */
	public enum LoadMode
	{
		NONE       (0),
		READ_ONCE  (1),
		READ_DYNAMIC(2);

		public int code;

		LoadMode(int code)
		{
			this.code = code;
		}
	}

}
