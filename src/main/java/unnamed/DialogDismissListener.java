package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.welvanix.android.chart57app.R;

final class DialogDismissListener
    implements View.OnClickListener {

    final ChartFolderBrowser browser;

    @Override
    public final void onClick(final View v) {
        // Signals a running task to stop before the dialog closes; the task must poll this flag.
        if (this.browser.copyTask != null && this.browser.copyTask.stats != null) {
            this.browser.copyTask.stats.cancelled = true;
        }
        ((AlertDialog)this.browser.dialog).dismiss();
        // The menu entry is relabelled with the last part of the chosen chart folder's path.
        MainMapFragment.mainSubmenu.getMenu().findItem(R.id.mm_set_data_folder)
            .setTitle(AppUtils.getFileNameFromPath(AppSettings.chartDir));
    }

    DialogDismissListener(ChartFolderBrowser lcab) {
        this.browser = lcab;
    }
}
