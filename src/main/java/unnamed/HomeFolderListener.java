package unnamed;

import android.view.View;

final class HomeFolderListener
    implements View.OnClickListener {

    final ChartFolderBrowser browser;

    @Override
    public final void onClick(final View v) {
        // Going home resets the scroll stack, as the new root has no parent history.
        this.browser.openFolder(AppSettings.externalRoot, -1);
    }

    HomeFolderListener(ChartFolderBrowser lcab) {
        this.browser = lcab;
    }
}
