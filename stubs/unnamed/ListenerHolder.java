// Stands in for Play services' ListenerHolder: a listener, the looper it is called on, and the
// key that names its registration.
package unnamed;

import android.os.Looper;

public final class ListenerHolder<L> {
	public final Looper looper;
	public final L listener;
	/**
	 * listenerType is ignored; Play services builds the key from listener and type.
	 */
	public final ListenerKey<L> key = new ListenerKey<L>();

	public ListenerHolder(Looper looper, L listener, String listenerType) {
		this.looper = looper;
		this.listener = listener;
	}

	/** Names one listener's registration. */
	public static final class ListenerKey<L> {
	}
}
