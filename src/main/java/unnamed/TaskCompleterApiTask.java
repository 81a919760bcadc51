/*
 * ApiTask whose outcome goes to a ResultHolder. Subclasses do the work in executeTask, and any
 * failure is set on the holder as an exception. Registering with a pending registry does nothing.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

abstract class TaskCompleterApiTask<T> extends FeatureApiTask {

    protected final ResultHolder<T> taskCompleter;

    public TaskCompleterApiTask(int featureId, ResultHolder<T> taskCompleter) {
        super(featureId);
        this.taskCompleter = taskCompleter;
    }

    @Override
    public void fail(Status status) {
        taskCompleter.trySetException(new ApiResultException(status));
    }

    @Override
    public void failWithException(RuntimeException exception) {
        taskCompleter.trySetException(exception);
    }

    @Override
    public final void run(ApiManager.ApiClientHolder<?> client) throws DeadObjectException {
        try {
            executeTask(client);
        } catch (RuntimeException e) {
            failWithException(e);
        } catch (DeadObjectException e) {
            fail(ApiTask.statusFromRemoteException(e));
            throw e;
        } catch (RemoteException e) {
            fail(ApiTask.statusFromRemoteException(e));
        }

    }

    @Override
    public void registerPending(PendingCallbackRegistry pendingResultRegistry, boolean registered) {
    }

    protected abstract void executeTask(ApiManager.ApiClientHolder<?> client) throws RemoteException;
}
