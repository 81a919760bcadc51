/*
 * Client-side binder proxy for the camera update factory. Each call writes its argument as a
 * parcelable, sends a transaction that expects a reply, and turns the strong binder in the reply
 * into an IObjectWrapper.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactoryDelegateProxy extends RemoteProxy implements CameraUpdateFactoryDelegate {
    CameraUpdateFactoryDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final IObjectWrapper newLatLng(LatLng latLng) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.writeParcelable(obtainParcel, latLng);
        // newLatLng and newCameraPosition differ only in argument type and transaction code: 8
        // here, 7 below.
        Parcel transactWithResult = transactWithResult(8, obtainParcel);
        // The binder has to be read before recycle, because a recycled reply parcel can no longer
        // be read.
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(transactWithResult.readStrongBinder());
        transactWithResult.recycle();
        return asInterface;
    }

    @Override
    public final IObjectWrapper newCameraPosition(CameraPosition cameraPosition) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.writeParcelable(obtainParcel, cameraPosition);
        Parcel transactWithResult = transactWithResult(7, obtainParcel);
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(transactWithResult.readStrongBinder());
        transactWithResult.recycle();
        return asInterface;
    }
}
