/*
 * Turns a Boolean unregister task into a Void task that fails on false.
 */
package unnamed;

public final class VoidUnregisterHelper {

    @Deprecated
    public static Task<Void> unregisterListener(Task<Boolean> task) {
        return task.continueWith(new AlreadyUnregisteredCheck());
    }
}
