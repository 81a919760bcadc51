/*
 * Runs a transform on the worker pool and reports back through the owner's handler. It sends the
 * transformed pending result as message 0, or a runtime exception as message 1.
 */
package unnamed;

import com.google.android.gms.common.api.internal.BasePendingResult;

final class TransformRunnable implements Runnable {

    private final TransformedResult owner;
    private final Result result;

    TransformRunnable(TransformedResult owner, Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        GoogleApiClient client;
        try {
            // The thread-local flag is true only while createTransformed runs.
            BasePendingResult.IN_TRANSFORM.set(true);
            PendingResult pendingResult = this.owner.transform.createTransformed(this.result);
            this.owner.handler.sendMessage(this.owner.handler.obtainMessage(0, pendingResult));
        } catch (RuntimeException e) {
            this.owner.handler.sendMessage(this.owner.handler.obtainMessage(1, e));
        } finally {
            // Whichever message was sent, the flag is cleared and the owner is removed from its
            // client, if that client is still reachable.
            BasePendingResult.IN_TRANSFORM.set(false);
            client = (GoogleApiClient)this.owner.clientRef.get();
            if (client != null) {
                client.removeTransform(this.owner);
            }

        }
    }
}
