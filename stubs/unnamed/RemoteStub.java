// Stands in for Play services' BaseStub: the receiving side of a binder interface. Each incoming
// call goes to dispatchTransaction; a subclass handles it with or without the reply parcel.
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
	private final String descriptor;

	/** With a descriptor the stub is found in-process by queryLocalInterface. */
	protected RemoteStub(String descriptor) {
		this.descriptor = descriptor;
		if (descriptor != null) {
			attachInterface(this, descriptor);
		}
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code > LAST_CALL_TRANSACTION) {
			return super.onTransact(code, data, reply, flags);
		}
		if (descriptor != null) {
			data.enforceInterface(descriptor);
		}
		return dispatchTransaction(code, data, reply);
	}

	/** Handles one call; returns false when the code is not handled. */
	public boolean dispatchTransaction(int code, Parcel data, Parcel reply) throws RemoteException {
		return dispatchTransaction(code, data);
	}

	public boolean dispatchTransaction(int code, Parcel data) throws RemoteException {
		return false;
	}
}
