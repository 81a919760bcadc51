package unnamed;

import android.view.View;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class EnterItemListener
    implements View.OnClickListener {

    final ChartFolderBrowser browser;

    @Override
    public final void onClick(final View v) {
        // Entering requires a selected entry that is a directory; anything else gets an alert and
        // a tone.
        if (!this.browser.hasSelection() ||
            !this.browser.entries.get(this.browser.selectedIndex)
            .isDirectory) {
            AppUtils.showAlertById(R.string.dir_not_selected);
            main1_activity.playTone(500);
        } else {
            this.browser.openFolder(null, 1);
        }
    }

    EnterItemListener(ChartFolderBrowser lcab) {
        this.browser = lcab;
    }
}
