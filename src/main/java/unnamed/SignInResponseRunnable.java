/*
 * Interprets a sign-in response on the handler thread. Success needs both the outer and the inner
 * connection result to succeed. Any failure goes to onSignInFailure, and the sign-in client is
 * disconnected afterwards in every case.
 */
package unnamed;

import android.util.Log;

final class SignInResponseRunnable implements Runnable {

    private final SignInCoordinator coordinator;
    private final SignInResponseMessage response;

    SignInResponseRunnable(SignInCoordinator coordinator, SignInResponseMessage response) {
        this.coordinator = coordinator;
        this.response = response;
    }

    @Override
    public final void run() {
        ConnectionResult responseResult = this.response.connectionResult;
        if (responseResult.isSuccess()) {
            SignInResponse resolvedResponse = this.response.signInResponse;
            responseResult = resolvedResponse.connectionResult;
            if (responseResult.isSuccess()) {
                // The account from the response becomes the resolve request, paired with the
                // coordinator's required scopes.
                this.coordinator.callbacks.onSignInSuccess(ResolveAccountRequest.Factory.createFromAccount(resolvedResponse.account), this.coordinator.requiredScopes);
            } else {
                String resultText = String.valueOf(responseResult);
                // 48 is the length of the fixed message prefix, so the builder fits the prefix
                // plus the result text.
                int capacity = String.valueOf(resultText).length() + 48;
                Log.wtf("SignInCoordinator", (new StringBuilder(capacity)).append("Sign-in succeeded with resolve account failure: ").append(resultText).toString(), new Exception());
                this.coordinator.callbacks.onSignInFailure(responseResult);
            }
        } else {
            this.coordinator.callbacks.onSignInFailure(responseResult);
        }

        coordinator.client.disconnect();
    }
}
