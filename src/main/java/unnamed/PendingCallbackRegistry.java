/*
 * Tracks outstanding pending results and result holders, each with a flag, and fails them in bulk.
 * cancelAll fails only the entries flagged true, while forceCancelAll fails every entry. Both maps
 * are weak-keyed, so an entry also disappears once its key is no longer strongly reachable.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class PendingCallbackRegistry {

    final Map<BasePendingResult<?>, Boolean> pendingResults = Collections.synchronizedMap(new WeakHashMap());
    private final Map<ResultHolder<?>, Boolean> pendingListeners = Collections.synchronizedMap(new WeakHashMap());

    private final void failPending(boolean fail, Status status) {
        Map pendingResultsCopy;
        // Each map is copied under its own lock and the copies are failed without holding it. A
        // completion callback that removes an entry then never changes a map during iteration.
        synchronized (this.pendingResults) {
            pendingResultsCopy = new HashMap(this.pendingResults);
        }
        Map pendingListenersCopy;
        synchronized (pendingListeners) {
            pendingListenersCopy = new HashMap(pendingListeners);
        }
        // unless fail is set, only entries flagged true are failed
        for (Map.Entry resultEntry : (Set<Map.Entry>) pendingResultsCopy.entrySet()) {
            if (!fail && !((Boolean) resultEntry.getValue())) {
                continue;
            }
            ((BasePendingResult) resultEntry.getKey()).forceFailureUnlessReady(status);
        }

        for (Map.Entry resultEntry : (Set<Map.Entry>) pendingListenersCopy.entrySet()) {
            if (!fail && !((Boolean) resultEntry.getValue())) {
                continue;
            }
            ((ResultHolder) resultEntry.getKey()).trySetException(new ApiResultException(status));
        }

    }

    public final void cancelAll() {
        //fail those that want to be cancelled
        this.failPending(false, ApiManager.CANCELED_STATUS);
    }

    final boolean hasPendingCallbacks() {
        // Entries that were removed on completion, or cleared by the weak maps, no longer count.
        return !this.pendingResults.isEmpty() || !this.pendingListeners.isEmpty();
    }

    public final void forceCancelAll() {
        //fail all
        this.failPending(true, CancelStatuses.FORCE_CANCEL_STATUS);
    }
}
