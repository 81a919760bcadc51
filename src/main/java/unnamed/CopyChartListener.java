package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.welvanix.android.chart57app.main1_activity;

final class CopyChartListener
    implements View.OnClickListener {

    final ChartFolderBrowser browser;

    @Override
    public final void onClick(final View v) {
        String parentPath, fname;
        boolean copyOfSelected = false;

        try {

            // Copies the selected entry, or the current folder itself when nothing is selected.
            if (this.browser.hasSelection()) {
                fname = this.browser.getSelectedName();
                parentPath = this.browser.currentPath;
                copyOfSelected = true;
            } else {
                parentPath = AppUtils.getParentPath(this.browser.currentPath);
                fname = AppUtils.getFileNameFromPath(this.browser.currentPath);
                    // remove leading slash
                if (fname.charAt(0) == '/') {
                    fname = fname.substring(1, fname.length());
                }
            }
            if (TextUtils.isEmpty(fname)) {
                if (TextUtils.isEmpty(this.browser.getSelectedName())) { return; }
            }

            // Only one size/copy task may run at a time; a second click just beeps.
            if (FolderSizeTask.running) {
                main1_activity.playTone(400);
                return;
            }
            this.browser.copyTask = new FolderSizeTask(copyOfSelected ?
                this.browser.currentPath : parentPath,
                fname, browser.catalogStatusLabel);
            this.browser.copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                0);
        }
        catch(Exception x) {
        }
    }

    CopyChartListener(ChartFolderBrowser lcab) {
        this.browser = lcab;
    }
}
