package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;

public final class CatalogLoadTask extends AsyncTask<Integer, Object, Object>
{
	/** Progress dialog shown while loading the catalog (null if no dialog). */
	private ProgressDialog progressDialog = null;

	/** Called on the main thread before background work starts.
	 *  Shows a progress dialog unless catalog loading was disabled because
	 *  CATALOG.031 is missing from the chart directory.
	 *  Also shows the file-load indicator. */
	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();

		// Reset on every run; enabled again unless the root-level check below finds CATALOG.031
		// missing.
		ChartCatalogManager.catalogEnabled = true;
		AppState.catalogLoaded = false;

		try
		{
			if (ChartCatalogManager.catalogAtRoot)
			{
				String checkPath = AppSettings.chartDir + File.separator + "CATALOG.031";
				File f = new File(checkPath);
				if (!f.exists())
					ChartCatalogManager.catalogEnabled = false;
			}

			if (ChartCatalogManager.catalogEnabled == true)
			{
				progressDialog = ProgressDialog.show(main1_activity.appContext, main1_activity.appName, "Loading catalog ...");
				progressDialog.setIcon(R.drawable.icon_app1_small);
			}
		}
		catch (Exception exception)
		{
		}

		if (MainMapFragment.fileLoadIndicator != null)
			MainMapFragment.fileLoadIndicator.setVisibility(View.VISIBLE);
	}

	/** Loads the catalog on a background thread. Delegates to
	 *  ChartCatalogManager.loadCatalogs() when enabled, or listCatalogs() otherwise. */
	private static Integer loadCatalog(Integer... params)
	{
		// Unboxes the first argument, so execute must be called with at least one non-null
		// Integer.
		params[0].intValue();

		// Loading happens only once; later runs keep the existing catalogs and report
		// success.
		if (ChartCatalogManager.catalogs == null)
		{
			try
			{
				RecordParser.ParsedRecord parsed[];
				if (ChartCatalogManager.catalogEnabled == true)
				{
					parsed = ChartCatalogManager.loadCatalogs();
					if (parsed == null)
						return Integer.valueOf(0);
					// Pixel bounds exist only for the enabled path, and onPostExecute uses them to
					// decide catalogLoaded.
					ChartCatalogManager.catalogBounds = ChartSorter.flattenSegments(parsed, false, true);
					ChartCatalogManager.catalogs = parsed;
				}
				else
				{
					parsed = ChartCatalogManager.listCatalogs();
					if (parsed == null)
						return Integer.valueOf(0);
					ChartCatalogManager.catalogs = parsed;
					ChartCatalogManager.catalogBounds = null;
				}

				ChartCatalogManager.updateLoadedFlags(ChartCatalogManager.catalogs);
			}
			catch (Exception e)
			{
				return Integer.valueOf(0);
			}
		}

		return Integer.valueOf(1);
	}

	/** Called on the main thread after background loading completes.
	 *  Dismisses the progress dialog, hides the file-load indicator,
	 *  and updates the catalog loaded flag. */
	@Override
	protected final void onPostExecute(Object param)
	{
		Integer result = (Integer)param;

		if (progressDialog != null)
			progressDialog.dismiss();

		if (MainMapFragment.fileLoadIndicator != null)
			MainMapFragment.fileLoadIndicator.setVisibility(View.GONE);

		if (result.intValue() == 1)
		{
			if (ChartCatalogManager.catalogBounds != null)
				AppState.catalogLoaded = true;
		}

		AppState.update(1);

		if (MapSwitches.basemapShown)
			ChartView.syncCameraFromMap();

		// Called twice so two waiting callers are each released.
		main1_activity.signalWaiters();
		main1_activity.signalWaiters();
	}

	/** Not used — no progress updates during catalog loading. */
	@Override
	protected final void onProgressUpdate(Object[] values)
	{
	}

	/** Delegates to loadCatalog() on the background thread. */
	@Override
	protected final Object doInBackground(Integer[] params)
	{
		return loadCatalog(params);
	}
}
