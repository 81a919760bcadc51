/*
 * Handler that finishes a transform step on its looper. Message 0 carries the transformed pending
 * result, and message 1 carries a runtime exception from the worker. A null or failed transform
 * result fails the next link in the chain. Otherwise the result is attached to the next link,
 * which may start its own transform and then listens for completion.
 */
package unnamed;

import android.os.Message;

import com.google.android.gms.common.api.Status;

final class TransformResultHandler extends HandlerBase {

    private TransformedResult owner;

    TransformResultHandler(TransformedResult owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
            String error;
            switch(message.what) {
                case 0:
                    PendingResult pendingResult = (PendingResult)message.obj;
                    // The owner's lock is taken before the next link's lock, the same order
                    // TransformedResult follows when it fails down its chain.
                    synchronized(owner.lock) {
                        if (pendingResult == null) {
                            owner.nextResult.setFailedResult(new Status(13, "Transform returned null"));
                        } else if (pendingResult instanceof FailedTransformResult) {
                            owner.nextResult.setFailedResult(((FailedTransformResult)pendingResult).status);
                        } else {
                            TransformedResult next = owner.nextResult;
                            synchronized (next.lock) {
                                next.delegateResult = pendingResult;
                                if (next.transform != null || next.resultCallback != null) {
                                    GoogleApiClient client = (GoogleApiClient) next.clientRef.get();
                                    // transformStarted keeps the link from being added to the
                                    // client twice, and a link whose client is gone is not added
                                    // at all.
                                    if (!next.transformStarted && next.transform != null && client != null) {
                                        client.addTransform(next);
                                        next.transformStarted = true;
                                    }
                                    // A failure recorded before the result arrived takes
                                    // precedence over listening on the new result.
                                    if (next.status != null) {
                                        next.propagateFailure(next.status);
                                    } else if (next.delegateResult != null) {
                                        next.delegateResult.setResultListener(next);
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 1:
                    RuntimeException exception = (RuntimeException)message.obj;
                    String text = "Runtime exception on the transformation worker thread: ";
                    error = String.valueOf(exception.getMessage());
                    if (error.length() != 0) {
                        text = text.concat(error);
                    } else {
                        new String(text);
                    }

                    // Rethrowing here surfaces the worker's exception on the handler thread.
                    throw exception;
                default:
                    int what = message.what;
                    (new StringBuilder(70)).append("TransformationResultHandler received unknown message type: ").append(what);

            }
    }
}
