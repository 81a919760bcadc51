/*
 * Client-side proxy for the remote UI settings delegate. Every setter obtains a parcel, lets
 * MapParcelUtils.initParcel prepare it, and sends it without reading a reply. The setters take no
 * value and differ only in transaction code, so a new setter needs a code of its own and the same
 * three steps, and the receiving side must map each code to the matching setting.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class UiSettingsProxy extends RemoteProxy implements UiSettingsDelegate {
    UiSettingsProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public final void setAllGesturesEnabled() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.initParcel(obtainParcel);
        transactNoResult(16, obtainParcel);
    }

    @Override
    public final void setCompassEnabled() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.initParcel(obtainParcel);
        transactNoResult(1, obtainParcel);
    }

    @Override
    public final void setIndoorLevelPickerEnabled() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.initParcel(obtainParcel);
        transactNoResult(3, obtainParcel);
    }

    @Override
    public final void setMapToolbarEnabled() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.initParcel(obtainParcel);
        transactNoResult(4, obtainParcel);
    }

    @Override
    public final void setMyLocationButtonEnabled() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.initParcel(obtainParcel);
        transactNoResult(2, obtainParcel);
    }

    @Override
    public final void setRotateGesturesEnabled() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.initParcel(obtainParcel);
        transactNoResult(8, obtainParcel);
    }

    @Override
    public final void setScrollGesturesEnabled() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.initParcel(obtainParcel);
        transactNoResult(6, obtainParcel);
    }

    @Override
    public final void setTiltGesturesEnabled() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.initParcel(obtainParcel);
        transactNoResult(7, obtainParcel);
    }

    @Override
    public final void setZoomGesturesEnabled() throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.initParcel(obtainParcel);
        transactNoResult(5, obtainParcel);
    }
}
