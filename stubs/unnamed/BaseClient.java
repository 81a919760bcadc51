// Stands in for Play services' BaseGmsClient: the binder client of one Play services API.
package unnamed;

public abstract class BaseClient {
	/** Told when the client's sign-out or connection work is done. */
	public interface HandlerCallback {
		void onReady();
	}
}
