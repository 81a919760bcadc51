package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the store's billing service. Once bound it checks that in-app billing (API 3) is
 * supported, marks the helper set up, and reports the outcome to the setup listener.
 */
public final class BillingServiceConnection implements ServiceConnection {
	private final BillingHelper helper;
	private final BillingHelper.OnSetupFinishedListener listener;

	public BillingServiceConnection(BillingHelper helper, BillingHelper.OnSetupFinishedListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// A helper disposed before the bind finished keeps no service, and its listener is never
		// called.
		if (helper.disposed) {
			return;
		}
		helper.service = BillingService.Stub.asInterface(binder);
		BillingResult result;
		try {
			// Setup is done only when the store answers 0 for API version 3 and type "inapp"; any
			// other answer still goes to the listener.
			int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), "inapp");
			if (response != 0) {
				result = new BillingResult(response, "Error checking for billing v3 support.");
			} else {
				helper.setupDone = true;
				result = new BillingResult(0, "Setup successful.");
			}
		} catch (Exception e) {
			// A remote exception, or a service that is not in this process (null service).
			result = new BillingResult(-1001, "Exception while setting up in-app billing.");
		}
		if (listener != null) {
			listener.onSetupFinished(result);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the service is cleared; setupDone keeps its value.
		helper.service = null;
	}
}
