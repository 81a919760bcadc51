/*
 * Clears the owner's pending error and stops the owner, then dismisses the dialog only if it is
 * still showing, so a late call on a closed dialog is harmless.
 */
package unnamed;

import android.app.Dialog;

final class DialogDismissCallback extends CancelCallback {

    private final ErrorDialogRunnable parent;
    private final Dialog dialog;

    DialogDismissCallback(ErrorDialogRunnable parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.parent.owner.resetAndStop();
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }
}
