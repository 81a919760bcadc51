// Stands in for Play services' GoogleApi: the client an API's calls go through.
package unnamed;

import android.os.Looper;

public class ApiWrapper<O> {
	/** What the calls go through; for the location APIs, the application context. */
	public Object client;
	/** The looper the calls' results come back on. */
	public Looper looper;

	/** Queues a call to Play services; they are not here, so no call can be made. */
	public <T> T execute(T apiCall) {
		throw new UnsupportedOperationException("Play services are not available");
	}
}
