// Stands in for Play services' DeferredLifecycleHelper: passes a fragment's lifecycle calls on to
// its delegate, asking for the delegate first. A call made while there is no delegate only keeps
// the saved state; none is queued for later.
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class LifecycleHelper<T extends LifecycleDelegate> {
	public T delegate;
	public Bundle savedState;

	private final OnDelegateCreatedListener<T> createdListener = new OnDelegateCreatedListener<T>() {
		@Override
		public void onDelegateCreated(T created) {
			delegate = created;
		}
	};

	/** Asks for the delegate; it arrives through the listener as soon as it can be made. */
	protected abstract void setOnDelegateCreatedListener(OnDelegateCreatedListener<T> listener);

	private boolean hasDelegate(Bundle state) {
		if (delegate == null) {
			savedState = state == null ? savedState : state;
			setOnDelegateCreatedListener(createdListener);
		}
		return delegate != null;
	}

	public final void onInflate(Activity activity, Bundle attributes, Bundle state) {
		if (hasDelegate(state)) {
			delegate.onInflate(activity, attributes, state);
		}
	}

	public final void onCreate(Bundle state) {
		if (hasDelegate(state)) {
			delegate.onCreate(state);
		}
	}

	/** The delegate's view, or an empty one while there is no delegate. */
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		return hasDelegate(state) ? delegate.onCreateView(inflater, container, state) : new FrameLayout(inflater.getContext());
	}

	public final void onStart() {
		if (hasDelegate(null)) {
			delegate.onStart();
		}
	}

	public final void onResume() {
		if (hasDelegate(null)) {
			delegate.onResume();
		}
	}

	/** Drops the calls from the given lifecycle level up that wait for the delegate: none wait here. */
	public final void removeStatesFrom(int level) {
	}
}
