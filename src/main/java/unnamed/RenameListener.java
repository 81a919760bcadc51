package unnamed;

import android.view.View;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;

final class RenameListener
    implements View.OnClickListener {

    final ChartFolderBrowser browser;

    @Override
    public final void onClick(final View v) {
        if (!this.browser.hasSelection()) {
            AppUtils.showAlertById(R.string.nothing_selected);
        } else {
            final InputDialog.InputCallback callback = new InputDialog.InputCallback() {
                @Override
                public final int onInput(final String newName) {
                    final ChartFolderBrowser lcab = browser;
                    // The selection is checked again because it may have changed while the input
                    // dialog was open.
                    if (!lcab.hasSelection()) { main1_activity.playTone(400); }
                    else {
                        final String oldName = lcab.getSelectedName(),
                            oldPath = lcab.currentPath + File.separator +
                                oldName, newPath = lcab.currentPath +
                            File.separator + newName;
                        lcab.clearSelection();
                        if (newPath.compareTo(oldPath) == 0) {
                            main1_activity.playTone(400);
                            AppUtils.showAlertById(R.string.same_name);
                        } else {
                            final File f1 = new File(oldPath),
                                f2 = new File(newPath);
                                // An existing target is never overwritten; the rename result is
                                // not checked, and both paths are rescanned so media listings
                                // catch up.
                                if (!f2.exists()) {
                                    f1.renameTo(f2);
                                    AppUtils.scanMediaFile(main1_activity.appContext, f1);
                                    AppUtils.scanMediaFile(main1_activity.appContext, f2);
                                } else {
                                    main1_activity.playTone(400);
                                    AppUtils
                                        .showAlertById(R.string.duplicate_name);
                                }
                        }
                        // Reloads with mode 0 so the scroll-position stack is left as it was.
                        lcab.openFolder(lcab.currentPath, 0);
                    }
                    return 0;
                }
            };
            final String s = this.browser.getSelectedName();
            new InputDialog(callback, s);
        }
    }

    RenameListener(ChartFolderBrowser lcab) {
        this.browser = lcab;
    }
}
