/*
 * Handles a sign-in connection result for a SignInWorker. A failure goes to the client holder
 * registered under the worker's key. A success marks the worker signed in and moves on to
 * resolving the account.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;

final class ConnectCallbackRunnable implements Runnable {

    private final ApiManager.SignInWorker worker;
    private final ConnectionResult result;

    ConnectCallbackRunnable(ApiManager.SignInWorker worker, ConnectionResult result) {
        this.worker = worker;
        this.result = result;
    }

    @Override
    public final void run() {
        if (!this.result.isSuccess()) {
            ((ApiManager.ApiClientHolder)worker.apiManager.clients.get(this.worker.apiKey)).onConnectionFailed(this.result);
            return;
        }

        this.worker.signedIn = true;
        // A sign-in client that is already connected resolves through the worker; otherwise the
        // account is resolved directly, with a null account and no scopes.
        if (this.worker.signInClient.isConnected()) {
            this.worker.resolveAccount();
            return;
        }


        // A SecurityException is reported to the same holder as a ConnectionResult with code 10.
        try {
            this.worker.signInClient.resolveAccount(null, Collections.<Scope>emptySet());
        } catch (SecurityException e) {
            ((ApiManager.ApiClientHolder)worker.apiManager.clients.get(this.worker.apiKey)).onConnectionFailed(new ConnectionResult(10));
        }

    }
}
