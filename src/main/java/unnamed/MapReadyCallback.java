/*
 * Binder callback interface that receives the remote map delegate when ready.
 */
package unnamed;

import android.os.IInterface;

public interface MapReadyCallback extends IInterface {
    void onMapReady(GoogleMapDelegate googleMapDelegate);
}
