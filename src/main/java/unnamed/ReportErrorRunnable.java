/*
 * Reports a sign-in failure to the coordinator's current listener as a ConnectionResult with code
 * 4.
 */
package unnamed;

final class ReportErrorRunnable implements Runnable {

    private final SignInCoordinator coordinator;

    ReportErrorRunnable(SignInCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public final void run() {
        this.coordinator.callbacks.onSignInFailure(new ConnectionResult(4));
    }
}
