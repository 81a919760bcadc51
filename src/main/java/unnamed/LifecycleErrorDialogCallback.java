/*
 * Lifecycle callback that handles at most one pending connection error at a time. postError stores
 * the error atomically and posts an ErrorDialogRunnable. Cancelling or resetting clears the slot
 * for the next error. Subclasses decide what stopping and resolution errors mean.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.util.concurrent.atomic.AtomicReference;

public abstract class LifecycleErrorDialogCallback extends LifecycleCallback implements DialogInterface.OnCancelListener {

    /**
     * ErrorDialogRunnable reads this flag when it runs and does nothing while it is false.
     */
    protected volatile boolean started;
    protected AtomicReference<ErrorResult> pendingResult;
    private Handler handler;
    protected GoogleApiAvailability googleApiAvailability;

    protected abstract void onStopped();

    protected abstract void onResolutionError(ConnectionResult connectionResult, int requestCode);

    protected final void resetAndStop() {
        // The slot is cleared before onStopped, so a later postError is accepted again.
        this.pendingResult.set(null);
        this.onStopped();
    }

    public final void postError(ConnectionResult connectionResult, int requestCode) {
        ErrorResult result = new ErrorResult(connectionResult, requestCode);
        // compareAndSet from null drops any error posted while another one is still pending.
        if (this.pendingResult.compareAndSet(null, result)) {
            this.handler.post(new ErrorDialogRunnable(this, result));
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // A cancelled dialog is reported as result 13, with request code -1 when nothing is pending.
        ConnectionResult canceledResult = new ConnectionResult(13, null);
        ErrorResult current = this.pendingResult.get();
        int requestCode = current == null ? -1 : current.requestCode;
        this.onResolutionError(canceledResult, requestCode);
        this.resetAndStop();
    }

}
