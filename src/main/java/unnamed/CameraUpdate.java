/*
 * Wraps a non-null remote camera update object for passing onward.
 */
package unnamed;

public final class CameraUpdate {
    public final IObjectWrapper cameraUpdate;

    CameraUpdate(IObjectWrapper iObjectWrapper) {
        this.cameraUpdate = Preconditions.checkNotNull(iObjectWrapper);
    }
}
