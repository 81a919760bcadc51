package unnamed;

import android.view.View;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class SdCardListener
    implements View.OnClickListener {

    final ChartFolderBrowser browser;

    @Override
    public final void onClick(final View v) {
        // Null means no secondary storage was found.
        final String secondaryStorage = AppUtils.findSecondaryStoragePath();
        if (secondaryStorage != null) {
            this.browser.openFolder(secondaryStorage, -1);
        } else {
            main1_activity.playTone(500);
            AppUtils.showAlertById(R.string.sdcard_not_detected);
        }
    }

    SdCardListener(ChartFolderBrowser lcab) {
        this.browser = lcab;
    }
}
