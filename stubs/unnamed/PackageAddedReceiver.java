// Stands in for Play services' package-added receiver: once the Play services package is
// installed it runs the callback and unregisters itself.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PackageAddedReceiver extends BroadcastReceiver {
	/** Context the receiver is registered with; set by the caller, cleared by unregister. */
	public Context context;
	private final CancelCallback callback;

	public PackageAddedReceiver(CancelCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		Uri data = intent.getData();
		if (data != null && "com.google.android.gms".equals(data.getSchemeSpecificPart())) {
			callback.run();
			unregister();
		}
	}

	public synchronized void unregister() {
		if (context != null) {
			context.unregisterReceiver(this);
		}
		context = null;
	}
}
