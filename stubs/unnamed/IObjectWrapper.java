// Stands in for Play services' IObjectWrapper binder interface: an object handed across the
// maps service boundary.
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
	String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

	final class Stub {
		/** Only wrappers made in this process can be had; there is no remote maps service. */
		public static IObjectWrapper asInterface(IBinder binder) {
			return binder == null ? null : (IObjectWrapper) binder.queryLocalInterface(DESCRIPTOR);
		}
	}
}
