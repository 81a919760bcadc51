/*
 * Drives a sign-in attempt. start builds a fresh sign-in client and connects it, and once
 * connected the client sends a sign-in request back to this coordinator. The response is handled
 * in a SignInResponseRunnable posted to the given handler. The coordinator is both the client's
 * connection callbacks and its failure listener. Failures reach the SignInListener passed to
 * start.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class SignInCoordinator extends SignInCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.ConnectionFailedListener {

    private static GoogleApi.Builder<? extends SignInApiClient, SignInOptions> defaultBuilder = SignInConstants.CLIENT_BUILDER;
    private final Context context;
    private final Handler handler;
    private final GoogleApi.Builder<? extends SignInApiClient, SignInOptions> clientBuilder;
    SignInListener callbacks;
    SignInApiClient client;
    private ClientSettings settings;
    Set<Scope> requiredScopes;

    public SignInCoordinator(Context context, Handler handler, ClientSettings settings) {
        this(context, handler, settings, defaultBuilder);
    }

    private SignInCoordinator(Context context, Handler handler, ClientSettings settings,
                              GoogleApi.Builder<? extends SignInApiClient, SignInOptions> sioClientBuilder) {
        this.context = context;
        this.handler = handler;
        // settings must be non-null, and its required scopes are captured only once, here.
        this.settings = Preconditions.checkNotNull(settings, "ClientSettings must not be null");
        this.requiredScopes = settings.requiredScopes;
        this.clientBuilder = sioClientBuilder;
    }

    @Override
    public final void onConnected() {

        // Depends on start having run, because the client is assigned there.
        this.client.sendSignInRequest(this);
    }


    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        this.callbacks.onSignInFailure(connectionResult);
    }

    public final void start(SignInListener callbacks) {
        // A client left from an earlier start is disconnected before it is replaced.
        SignInApiClient previousClient = this.client;
        if (previousClient != null) {
            previousClient.disconnect();
        }

        // The session id is derived from this coordinator's identity hash.
        this.settings.sessionId = System.identityHashCode(this);
        this.client = this.clientBuilder.build(this.context, this.handler.getLooper(), this.settings, this.settings.signInOptions, this, this);
        this.callbacks = callbacks;

        // With no required scopes, the client is built but never connected, and the failure is
        // reported later through a posted ReportErrorRunnable.
        if (this.requiredScopes == null || this.requiredScopes.isEmpty()) {
            this.handler.post(new ReportErrorRunnable(this));
            return;
        }


        this.client.connect();
    }




    @Override
    public final void onSignInResponse(SignInResponseMessage resultMessage) {
        // handled on the handler's thread
        this.handler.post(new SignInResponseRunnable(this, resultMessage));
    }

    @Override
    public final void onConnectionSuspended() {
        this.client.disconnect();
    }
    
}
