/*
 * Synchronized one-time setup that loads the maps initializer delegate and stores its camera
 * update and bitmap descriptor factories in their static holders. It returns 0 on success or when
 * setup already ran, and otherwise returns the Play services error code.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {
    private static boolean initialized;

    public static synchronized int initialize(Context context) {
        Preconditions.checkNotNull(context, "Context is null");
        if (initialized) {
            return 0;
        }
        try {
            MapsInitializerDelegate initializerDelegate = DynamiteLoader.loadMapsInitializerDelegate(context);
            try {
                CameraUpdateFactoryHolder.delegate = Preconditions.checkNotNull(initializerDelegate.getCameraUpdateFactoryDelegate());
                BitmapDescriptorFactoryDelegate bitmapDescriptorFactoryDelegate = initializerDelegate.getBitmapDescriptorFactoryDelegate();
                // An already set bitmap descriptor factory is kept, while each successful run
                // replaces the camera update factory.
                if (BitmapDescriptorFactoryHolder.delegate == null) {
                    BitmapDescriptorFactoryHolder.delegate = Preconditions.checkNotNull(bitmapDescriptorFactoryDelegate);
                }
                initialized = true;
                return 0;
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        } catch (GooglePlayServicesNotAvailableException e) {
            // initialized stays false here, so a later call retries the load.
            return e.errorCode;
        }
    }
}
