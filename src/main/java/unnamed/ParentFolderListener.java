package unnamed;

import android.view.View;

import com.welvanix.android.chart57app.main1_activity;

import java.io.File;

final class ParentFolderListener
    implements View.OnClickListener {

    final ChartFolderBrowser browser;

    @Override
    public final void onClick(final View v) {
        final int lastSlashPos = this.browser.currentPath.
            lastIndexOf(File.separatorChar);
        // A separator at index 0 means the path is already directly under the root, so going up is
        // refused with a tone.
        if (lastSlashPos == 0) {
            main1_activity.playTone(500); return;
        }
        if  (lastSlashPos < 0) { return;
        }
        if  (this.browser.selectedIndex >= 0) {
            this.browser.clearSelection();
        }
        final String s = this.browser.
            currentPath.substring(0, lastSlashPos);
        this.browser.openFolder(s, 2);
    }

    ParentFolderListener(ChartFolderBrowser lcab) {
        this.browser = lcab;
    }
}
