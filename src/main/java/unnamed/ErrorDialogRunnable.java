/*
 * Resolves one pending connection error on the owner's activity. It tries, in turn, a resolution
 * intent, an error dialog for user-resolvable errors, a special path for error code 18, and
 * finally the owner's onResolutionError. It does nothing once the owner has stopped.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.common.api.GoogleApiActivity;

final class ErrorDialogRunnable implements Runnable {

    private final ErrorResult pending;
    final LifecycleErrorDialogCallback owner;

    ErrorDialogRunnable(LifecycleErrorDialogCallback postError, ErrorResult pending) {
        this.owner = postError;
        this.pending = pending;
    }

    @Override
    public final void run() {
        // The owner may have stopped between posting and running, and then this runnable is a
        // no-op.
        if (!owner.started) {
            return;
        }

        ConnectionResult connectionResult = pending.result;
        if (connectionResult.hasResolution()) {
            GoogleApiActivity.startResolution(owner.getActivity(), connectionResult.resolution, pending.requestCode, false);
            return;
        }


        if (owner.googleApiAvailability.isUserResolvableError(connectionResult.errorCode)) {
            owner.googleApiAvailability.showErrorDialogFragment(owner.getActivity(), owner.fragment, connectionResult.errorCode, owner);
            return;
        }

        // For code 18 a dialog is created and a receiver listens for added packages, and its
        // DialogDismissCallback resets the owner and closes the dialog.
        if(connectionResult.errorCode == 18){
            final Dialog innerDialog = GoogleApiAvailability.createDialog(owner.getActivity(), owner);

            Context applicationContext = owner.getActivity().getApplicationContext();
            CancelCallback callback = new DialogDismissCallback(this, innerDialog);

            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            PackageAddedReceiver receiver = new PackageAddedReceiver(callback);

            applicationContext.registerReceiver(receiver, filter);
            receiver.context = applicationContext;

            // If the checked package is not installed at this point, the callback runs at once and
            // the receiver is unregistered again.
            if (!PackageUtils.isPackageInstalled(applicationContext, "com.google.android.gms")) {
                callback.run();
                receiver.unregister();
            }
            return;
        }

        owner.onResolutionError(connectionResult, pending.requestCode);
    }
}
