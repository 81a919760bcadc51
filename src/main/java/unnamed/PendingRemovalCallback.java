/*
 * Status listener that removes its pending result from the registry's map when the result
 * completes, whatever the status. After that, neither cancelAll nor forceCancelAll touches the
 * result.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

final class PendingRemovalCallback implements PendingResult.StatusListener {

    private final PendingCallbackRegistry registry;
    private final BasePendingResult pendingResult;

    PendingRemovalCallback(PendingCallbackRegistry registry, BasePendingResult pendingResult) {
        this.registry = registry;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void onComplete(Status status) {
        this.registry.pendingResults.remove(this.pendingResult);
    }
}
