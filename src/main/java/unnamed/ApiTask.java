/*
 * Base for work queued against an API client. Subclasses run the work on a client holder, fail it
 * with a Status or a runtime exception, and register it with a PendingCallbackRegistry. The
 * feature id is kept privately, and the static helper turns remote errors into failure statuses.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.google.android.gms.common.api.Status;

public abstract class ApiTask {

    private final int featureId;

    public ApiTask(int featureId) {
        this.featureId = featureId;
    }

    // builds the failure status (code 8) reported for a remote call error
    static Status statusFromRemoteException(RemoteException e) {
        StringBuilder builder = new StringBuilder();
        // The prefix keeps oversized transactions recognisable in the status text.
        if (e instanceof TransactionTooLargeException) {
            builder.append("TransactionTooLargeException: ");
        }
        StringBuilder message = builder.append(e.getLocalizedMessage());
        return new Status(8, message.toString());
    }

    public abstract void fail(Status status);

    public abstract void failWithException(RuntimeException exception);

    public abstract void registerPending(PendingCallbackRegistry registry, boolean registered);

    public abstract void run(ApiManager.ApiClientHolder<?> client) throws DeadObjectException;
}
