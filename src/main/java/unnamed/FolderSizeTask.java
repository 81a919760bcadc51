/*
 * Measures a folder's total size on a background thread and writes a one-line summary into an
 * optional TextView. The constructor raises the static running flag, and onPostExecute lowers it.
 * onPreExecute shows a "scanning" status, and doInBackground fills a ScanState through
 * AppUtils.scanDirectory and formats the totals. Its return value is 1 when a folder name was
 * given and 0 otherwise, which selects the text shown at the end.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;

public final class FolderSizeTask
extends AsyncTask<Integer, Object, Object>
{
 private String folderPath;
 private String folderName;

 private TextView statusView;

 /**
  * Summary built in doInBackground and shown in onPostExecute.
  */
 private String result;

 private ProgressDialog progressDialog = null;

 public AppUtils.ScanState stats = null;

 /**
  * True from construction until onPostExecute, so other threads can see that a scan is under way.
  */
 public volatile static boolean running = false;

 public FolderSizeTask(String folderPath, String folderName, TextView statusView)
 {
  this.result = "";

  FolderSizeTask.running = true;

  this.folderPath = folderPath;
  this.folderName = folderName;
  this.statusView = statusView;
 }

 /**
  * Exceptions from the view are swallowed so a status update cannot end the task.
  */
 private void setStatus(String text)
 {
  try
  {
   if (this.statusView != null)
   {
    this.statusView.setText(text);
   }
  }
  catch (Exception error)
  {}
 }

 @Override
 protected final Object doInBackground(Integer[] args)
 {
  Integer[] params = args;
  int flag = params[0];

  // The passed value is overwritten; the result only says whether a folder name was given.
  flag = 0;

  long startedAt = System.nanoTime();

  if (TextUtils.isEmpty(this.folderName) == false)
  {
   String fullPath = this.folderPath + File.separator + this.folderName;
   File folder = new File(fullPath);

   this.stats = new AppUtils.ScanState();
   AppUtils.scanDirectory(folder, this.stats, 99);

   if (this.stats.cancelled == false)
   {
    // the scanned folder itself is not counted
    if (folder.isDirectory())
    {
     // The scanned folder itself is removed from the totals: one folder and its 4096-byte entry
     // size.
     this.stats.dirCount = this.stats.dirCount - 1;
     this.stats.dirSize = this.stats.dirSize - 4096L;
    }

    double totalBytes = this.stats.fileSize + this.stats.dirSize;
    // Bytes are converted to megabytes, rounded to two places; 3,145,728 bytes gives 3.0.
    float totalMb = GeometryUtils.roundTo(totalBytes / (1024.0 * 1024.0), 2);

    String depthNote = "";
    if (this.stats.maxDepth > 1)
    {
     depthNote = "; searched " + this.stats.maxDepth + " levels";
    }

    this.result = Float.toString(totalMb) + " mb ("
                  + this.stats.dirCount + " folders @ " + this.stats.dirSize + " bytes"
                  + ", " + this.stats.fileCount + " files @ " + this.stats.fileSize + " bytes"
                  + depthNote + ")";
   }
   else
   {
    // A cancelled scan shows dashes instead of totals.
    this.result = "----";
   }

   flag = 1;
  }

  return flag;
 }

 @Override
 protected final void onPreExecute()
 {
  super.onPreExecute();

  setStatus("scanning " + this.folderName + " . . . ");
 }

 @Override
 protected final void onProgressUpdate(Object[] values)
 {
 }

 @Override
 protected final void onPostExecute(Object completionInfo)
 {
  Integer completion = (Integer) completionInfo;

  if (this.progressDialog != null)
  {
   this.progressDialog.dismiss();
   this.progressDialog = null;
  }

  String displayText;

  // Without a folder name, doInBackground returns 0 and only "---" is shown.
  if (completion.intValue() == 1)
  {
   displayText = this.folderName + ": " + this.result;
  }
  else
  {
   displayText = "---";
  }

  setStatus(displayText);

  FolderSizeTask.running = false;
 }
}
