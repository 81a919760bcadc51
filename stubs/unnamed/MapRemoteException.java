// Stands in for Play services' RuntimeRemoteException (maps): a failed call to the maps service,
// as an unchecked exception.
package unnamed;

import android.os.RemoteException;

public final class MapRemoteException extends RuntimeException {
	public MapRemoteException(RemoteException cause) {
		super(cause);
	}
}
