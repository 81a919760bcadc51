/*
 * Downloads a list of chart zip archives over HTTP one after another, unpacks each into the chart
 * directory and records each chart's state in the catalog. A partial wake lock and a progress
 * dialog are held for the whole run. onPreExecute acquires the lock and shows the dialog.
 * doInBackground runs downloadCharts, which publishes percent and chart-number pairs to
 * onProgressUpdate. onPostExecute releases the lock, closes the dialog, and shows either a summary
 * or the returned error text. The counters and the current name are fields so the UI-thread
 * callbacks can read what the background loop writes.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class ChartDownloadTask
extends AsyncTask<String, Integer, Object>
{
 private ProgressDialog progressDialog;

 /**
  * Partial wake lock held from onPreExecute until onPostExecute, so the CPU keeps running while
  * downloads proceed.
  */
 private PowerManager.WakeLock wakeLock;
 private Context context;

 /**
  * Charts both unpacked and recorded in the catalog during this run; reset at the start of
  * downloadCharts and shown in the summary.
  */
 private int downloadedCount = 0;
 /**
  * Number of names found in params[1]; it bounds the download loop and is the "of N" in the
  * progress message.
  */
 private int chartCount;

 /**
  * Name of the chart being fetched, read by onProgressUpdate on the UI thread.
  */
 private String currentName = "";

 private double speedMbps = 0.0;

 /**
  * Set by the dialog's Cancel button on the UI thread and read by the background loop, hence
  * volatile; it is checked only after a chart finishes, so the chart in progress still completes.
  */
 private volatile boolean cancelled = false;
 /**
  * Charts for which the server answered with a code other than 200; the run continues past them
  * and the summary reports them as failed.
  */
 private int failedCount = 0;

 private final String connectionError = "connection failed";

 /**
  * Static, so it is shared by every instance; once set it stays set, and later tasks skip the
  * reachability probe.
  */
 private static boolean checked;

 public ChartDownloadTask(Context context)
 {
  this.context = context;
 }

 @Override
 protected final Object doInBackground(String[] params)
 {
  // Only params[1], the slash-delimited name list, is read.
  return downloadCharts(params);
 }

 /**
  * Returns an empty string when every chart either downloaded or was skipped after a server error.
  * Returns error text when the run stops or an unpack fails, and null when AsyncTask cancellation
  * stops a read.
  */
 private String downloadCharts(String... params)
 {
  // Base prefix for every chart URL; each chart is fetched from displayUrl + name + ".zip".
  String displayUrl = AppSettings.downloadUrl;

  if (AppUtils.isNetworkConnected(main1_activity.appContext) == false)
  {
   return AppUtils.getStringById(R.string.not_online);
  }

  // The base URL is probed once per process. If it fails, the server URLs are refreshed once,
  // and a second failure aborts.
  if (ChartDownloadTask.checked == false)
  {
   if (AppUtils.isUrlReachable(AppSettings.serverUrl) == false)
   {
    AppSettings.refreshServerUrls(1);
    if (AppUtils.isUrlReachable(AppSettings.serverUrl) == false)
    {
     return AppUtils.getStringById(R.string.bad_url);
    }
    // Reread after the refresh so that any new base set there is used for the downloads.
    displayUrl = AppSettings.downloadUrl;
   }

   ChartDownloadTask.checked = true;
  }

  AppUtils.prepareMediaDir(context, AppSettings.downloadDir);

  String errorMessage = "";
  int index = 0;
  // Limits the server-error toast to the first failing chart.
  int errorShown = 0;

  InputStream input = null;
  OutputStream output = null;
  HttpURLConnection connection = null;

  downloadedCount = 0;

  chartCount = 0;

  double elapsed = 0.0;

  long bytesTotal = 0L;

  int contentLength = 0;

  speedMbps = 0.0;

  // chart names are enclosed by '/' characters: "/name1/name2/"
  String chartNames = params[1];

  // First pass counts closing slashes after the first slash. For "/a/b/", the first slash is at 0,
  // later slashes are found at 2 and 4, and then -1 ends the loop, so chartCount is 2. Text after
  // the last slash is not counted.
  int delimiterIndex = chartNames.indexOf('/');

  while (true)
  {
   delimiterIndex = chartNames.indexOf('/', delimiterIndex + 1);
   if (delimiterIndex == -1) break;
   this.chartCount += 1;
   if (this.chartCount > 10000)
   {
    return "bad list of names";
   }
  }

  // Second pass starts again at the first slash and takes the text between each pair of slashes;
  // for "/a/b/", tokenStart 1 and the next slash at 2 give "a".
  delimiterIndex = chartNames.indexOf('/');

  while (index < chartCount)
  {
   index += 1;
   int tokenStart = delimiterIndex + 1;
   delimiterIndex = chartNames.indexOf('/', tokenStart);
   this.currentName = chartNames.substring(tokenStart, delimiterIndex);

   String chartUrl = displayUrl + currentName + ".zip";
   String chartPath = AppSettings.downloadDir + "/" + currentName + ".zip";

   long startedAt = System.nanoTime();

   boolean success = false;

   try
   {
    URL url = new URL(chartUrl);

    connection = (HttpURLConnection) url.openConnection();
    connection.connect();

    // getResponseCode returns -1 when the reply is not valid HTTP; this ends the whole run, not
    // just this chart.
    int connectionCode = connection.getResponseCode();

    if (connectionCode == -1)
    {
     return "Error: no connection";
    }

    if (connectionCode != HttpURLConnection.HTTP_OK)
    {
     // only the first server error is shown
     if (errorShown == 0)
     {
      errorShown = 1;
      AppUtils.showToast("Server returned HTTP " + connection.getResponseCode() + " "
                         + connection.getResponseMessage());
     }

     failedCount += 1;
    }
    else
    {
     // getContentLength gives -1 when the length is unknown; progress is then not published for
     // this chart (see the check below).
     contentLength = connection.getContentLength();

     input = connection.getInputStream();
     output = new FileOutputStream(chartPath);

     byte[] buffer = new byte[4096];

     long bytesRead = 0L;
     int bytesChunk;

     while (true)
     {
      bytesChunk = input.read(buffer);

      if (bytesChunk == -1)
      {
       break;
      }

      // AsyncTask's own cancel flag, separate from the dialog's flag; the finally block still
      // closes the streams and the connection.
      if (isCancelled() == true)
      {
       return null;
      }

      bytesRead += bytesChunk;

      if (contentLength > 0)
      {
       // Multiplying in long before dividing keeps the percent exact; for example, 2048 of 8192
       // bytes gives 2048*100/8192 = 25.
       Integer progressBytes = (int) (bytesRead * 100L / contentLength);
       Integer chartNumber = index;
       Integer[] progressInfo = {progressBytes, chartNumber};

       publishProgress(progressInfo);
      }

      output.write(buffer, 0, bytesChunk);
     }

     success = true;
    }
   }
   catch (Exception error)
   {
    // Any exception, including a malformed URL or a read error, stops all remaining charts with
    // this text.
    return "connection failed";
   }
   finally
   {
    try
    {
     if (output != null)
     {
      output.close();
     }

     if (input != null)
     {
      input.close();
     }
    }
    catch (IOException ioError)
    {}

    if (connection != null)
    {
     connection.disconnect();
    }
   }

   if (success == true)
   {
    // Only successful downloads add to the elapsed time, in seconds, and that time includes
    // connecting.
    double duration = (System.nanoTime() - startedAt) / 1E9;
    elapsed += duration;

    File file = new File(chartPath);
    // The speed uses the size of the saved zip, the bytes actually read.
    bytesTotal += file.length();

    AppUtils.scanMediaFile(context, file);

    // A failed unpack sets the error text, and the chart is neither marked on disk nor counted.
    boolean unpacked = AppUtils.extractZipPackage(context, AppSettings.chartDir, chartPath);
    if (unpacked == false)
    {
     errorMessage = "Error downloading file";
    }

    // The zip is deleted whether or not it unpacked, then scanned again so the removal is
    // reported.
    AppUtils.deleteFile(chartPath);
    AppUtils.scanMediaFile(context, file);

    if (unpacked == true)
    {
     // A chart that is in memory stays LOADED.
     ChartCatalogManager.setStateByName(currentName, ChartCatalogManager.isChartLoaded(currentName)
                                        ? RecordParser.LoadState.LOADED.code : RecordParser.LoadState.ONDISK.code);

     downloadedCount += 1;
    }
   }

   // The Cancel button takes effect here, between charts.
   if (cancelled == true)
   {
    break;
   }
  }

  // The guard avoids dividing by zero when nothing downloaded. For example, 5,000,000 bytes in 4 s
  // gives 5e6*8/(4*1e6) = 10 Mbps.
  if (elapsed > 1.0E-5)
  {
   speedMbps = bytesTotal * 8.0 / (elapsed * 1000000.0);
  }

  // Empty unless an unpack failed; a single failed unpack makes the whole run report this text
  // instead of the summary.
  return errorMessage;
 }

 @Override
 protected final void onPreExecute()
 {
  super.onPreExecute();

  PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

  this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
  this.wakeLock.acquire();

  this.progressDialog = new ProgressDialog(this.context);
  this.progressDialog.setIcon(R.drawable.icon_app1_small);
  this.progressDialog.setTitle("Downloading file ...");
  this.progressDialog.setMessage("chart ...");
  this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  // Back and outside touches cannot close the dialog; the only way out is the Cancel button below,
  // which sets the flag.
  this.progressDialog.setCancelable(false);
  this.progressDialog.setProgress(0);

  DialogInterface.OnClickListener cancelHandler = new DialogInterface.OnClickListener()
  {
   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
    cancelled = true;
   }
  };

  this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", cancelHandler);

  this.progressDialog.show();
 }

 @Override
 protected final void onProgressUpdate(Integer[] values)
 {
  Integer[] progressInfo = values;

  super.onProgressUpdate(progressInfo);

  // Index 0 is the percent of the current file, and index 1 is the 1-based chart number.
  Integer chartNumberObj = progressInfo[1];
  int chartNumber  = chartNumberObj.intValue();

  this.progressDialog.setIndeterminate(false);
  // For example: "chart 2 of 5: " followed by the current name.
  this.progressDialog.setMessage("chart " + chartNumber + " of " + this.chartCount + ": " + this.currentName);
  this.progressDialog.setProgress(progressInfo[0]);
 }

 @Override
 protected final void onPostExecute(Object completionInfo)
 {
  String resultMessage = (String) completionInfo;

  this.wakeLock.release();
  this.progressDialog.dismiss();

  // Both null and an empty string count as success, so the summary is shown.
  boolean success = resultMessage == null || resultMessage.length() == 0;
  Toast messageBox;

  if (success == true)
  {
   String speedText = String.format(Locale.US, "%.2f", this.speedMbps);

   String summary;

   if (this.downloadedCount == 1)
   {
    summary = this.downloadedCount + " chart downloaded (";
   }
   else
   {
    summary = this.downloadedCount + " charts downloaded (";
   }

   summary = summary + speedText + " Mbps)";

   if (this.failedCount > 0)
   {
    summary = summary + "\n(" + Integer.toString(this.failedCount) + " failed)";
   }

   messageBox = Toast.makeText(this.context, summary, Toast.LENGTH_SHORT);
  }
  else
  {
   messageBox = Toast.makeText(this.context, resultMessage, Toast.LENGTH_LONG);
  }

  messageBox.show();

  // Runs after either message so the chart display reflects whatever was unpacked, then wakes
  // threads waiting on the main activity.
  AppState.refreshCharts();
  main1_activity.signalWaiters();
 }
}
