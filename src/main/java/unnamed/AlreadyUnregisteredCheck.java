/*
 * Continuation that throws an ApiResultException with status code 13 when the Boolean task result
 * is false, and otherwise completes with null.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

final class AlreadyUnregisteredCheck implements Continuation {

    @Override
    public final Object execute(Task task) throws ApiResultException {
        if (!(Boolean) task.getResult()) {
            throw new ApiResultException(new Status(13, "listener already unregistered"));
        } else {
            return null;
        }
    }
}
