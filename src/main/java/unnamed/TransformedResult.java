/*
 * One link in a chain of transformed results. It listens on a delegate result, then either runs
 * its transform on the shared executor or notifies its resultCallback. Failures are mapped by the
 * transform's onFailure and pushed to nextResult, or reported to the callback when there is no
 * transform. The client is held weakly, so notification stops once the client is collected.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public final class TransformedResult<R extends Result> extends TransformedPendingResult<R> implements ResultListener<R> {

    ResultMapper<? super R, ? extends Result> transform;
    Object lock = new Object();
    PendingResult<R> delegateResult;
    volatile ResultTransformer<? super R> resultCallback;
    TransformedResult<? extends Result> nextResult;
    WeakReference<GoogleApiClient> clientRef;
    TransformResultHandler handler;
    Status status;
    boolean transformStarted;

    TransformedResult(WeakReference<GoogleApiClient> clientRef) {
        this.clientRef = clientRef;
        this.handler = new TransformResultHandler(this);
    }

    private final boolean canNotify() {
        GoogleApiClient client = this.clientRef.get();
        return this.resultCallback != null && client != null;
    }

    final void setFailedResult(Status status) {
        synchronized(this.lock) {
            // The status is kept so that a delegate attached later is skipped in favour of this
            // failure.
            this.status = status;
            this.propagateFailure(this.status);
        }
    }

    @Override
    public final void onResult(R result) {
        synchronized(this.lock) {
            Status status = result.getStatus();
            if (status.isSuccess()) {
                if (this.transform != null) {
                    // This link's callback is not called here; the transformed outcome reaches the
                    // chain later through the handler and nextResult.
                    TransformExecutor.getExecutor().submit(new TransformRunnable(this, result));
                    return;
                }

                if (canNotify()) {
                    this.resultCallback.onSuccess(result);
                }
                return;
            }

            // A failed delegate result takes the same route as an explicit failure.
            setFailedResult(status);
        }
    }

    final void propagateFailure(Status status) {
        synchronized(this.lock) {
            if (this.transform != null) {
                // With a transform, the failure is mapped by it and pushed down to the next link in
                // the chain.
                status = Preconditions.checkNotNull(this.transform.onFailure(status), "onFailure must not return null");
                this.nextResult.setFailedResult(status);
            } else if (canNotify()) {
                this.resultCallback.onFailure(status);
            }

        }
    }
}
