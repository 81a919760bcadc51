// Stands in for Play services' background-state tracker: whether the app is in the background.
package unnamed;

public final class ServiceStateTracker {
	public interface ServiceStateListener {
		void onStateChanged(boolean ready);
	}
}
