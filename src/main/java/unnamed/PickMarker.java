package unnamed;

/**
 * Pick cross-hair marker.
 */
public final class PickMarker {

	/** The renderer draws the cross-hair at AppState.selectedX/selectedY while this is set. */
	public static volatile boolean visible;
}
