package unnamed;

import android.view.View;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class SelectChartListener
    implements View.OnClickListener {

    final ChartFolderBrowser browser;

    @Override
    public final void onClick(final View v) {
        // Only a selected directory can become the chart folder.
        if (!this.browser.hasSelection() ||
            !this.browser.entries.get(this.browser.selectedIndex)
            .isDirectory) {
            AppUtils.showAlertById(R.string.dir_not_selected);
            main1_activity.playTone(500);
        } else {
            this.browser.selectChart(true);
        }
    }

    SelectChartListener(ChartFolderBrowser lcab) {
        this.browser = lcab;
    }
}
