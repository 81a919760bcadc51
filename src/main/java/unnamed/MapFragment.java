/*
 * Hosts a map inside a platform Fragment by forwarding each lifecycle callback to a map fragment
 * delegate loaded through DynamiteLoader. MapFragment relays callbacks to MapFragmentHelper. Once
 * both an activity and a delegate-created listener are known, the helper loads the remote delegate
 * and wraps it in MapFragmentDelegateProxy, which turns each call into a binder call and rethrows
 * RemoteException as MapRemoteException. Before the delegate exists, teardown callbacks go to the
 * helper's removeStatesFrom, and map-ready callbacks wait in pendingCallbacks. Map options travel
 * under the "MapOptions" bundle key, coming either from XML inflation or from fragment arguments.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapFragment extends Fragment {
    /**
     * Holds the delegate once it is created; the lifecycle overrides below read helper.delegate to
     * decide whether to forward a call.
     */
    protected final MapFragmentHelper helper = new MapFragmentHelper(this);

    @Override
    public void onActivityCreated(Bundle bundle) {
        if (bundle != null) {
            // Setting this class loader lets parcelables in the saved state be unmarshalled with
            // the classes visible to this fragment.
            bundle.setClassLoader(MapFragment.class.getClassLoader());
        }
        super.onActivityCreated(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Supplying the activity triggers delegate creation if the delegate-created listener is
        // already set.
        this.helper.setActivity(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.helper.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = this.helper.onCreateView(layoutInflater, viewGroup, bundle);
        // A clickable root view consumes touch events, so taps on the map do not fall through to
        // views behind the fragment.
        onCreateView.setClickable(true);
        return onCreateView;
    }

    @Override
    public void onDestroy() {
        MapFragmentHelper mapFragmentHelper = this.helper;
        // Forwarding happens before super.onDestroy. If no delegate was ever created, the helper's
        // removeStatesFrom is called instead, and each teardown override passes its own argument.
        if (mapFragmentHelper.delegate != null) {
            mapFragmentHelper.delegate.onDestroy();
        } else {
            mapFragmentHelper.removeStatesFrom(1);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        MapFragmentHelper mapFragmentHelper = this.helper;
        if (mapFragmentHelper.delegate != null) {
            mapFragmentHelper.delegate.onDestroyView();
        } else {
            mapFragmentHelper.removeStatesFrom(2);
        }
        super.onDestroyView();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attributeSet, Bundle bundle) {
        // Inflation temporarily permits all StrictMode operations on this thread; the finally
        // block restores the previous policy even if attribute parsing or the helper throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            super.onInflate(activity, attributeSet, bundle);
            this.helper.setActivity(activity);
            // Options parsed from the XML attributes go under "MapOptions", the key that
            // MapFragmentDelegateProxy.onInflate reads back.
            GoogleMapOptions options = GoogleMapOptions.createFromAttributes(activity, attributeSet);
            Bundle bundle2 = new Bundle();
            bundle2.putParcelable("MapOptions", options);
            this.helper.onInflate(activity, bundle2, bundle);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    @Override
    public void onLowMemory() {
        MapFragmentHelper mapFragmentHelper = this.helper;
        // There is no fallback here: a low-memory signal that arrives before the delegate exists
        // is dropped.
        if (mapFragmentHelper.delegate != null) {
            mapFragmentHelper.delegate.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        MapFragmentHelper mapFragmentHelper = this.helper;
        if (mapFragmentHelper.delegate != null) {
            mapFragmentHelper.delegate.onPause();
        } else {
            mapFragmentHelper.removeStatesFrom(5);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume runs first, as in onStart, whereas the teardown overrides forward to the
        // delegate before calling super.
        this.helper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            bundle.setClassLoader(MapFragment.class.getClassLoader());
        }
        super.onSaveInstanceState(bundle);
        MapFragmentHelper mapFragmentHelper = this.helper;
        if (mapFragmentHelper.delegate != null) {
            // The delegate fills the bundle through MapFragmentDelegateProxy's copy-in, copy-out.
            mapFragmentHelper.delegate.onSaveInstanceState(bundle);
            return;
        }
        // Before a delegate exists, whatever state the helper kept in savedState is copied into
        // the outgoing bundle, so it carries over to the next creation.
        if (mapFragmentHelper.savedState != null) {
            bundle.putAll(mapFragmentHelper.savedState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.helper.onStart();
    }

    @Override
    public void onStop() {
        MapFragmentHelper mapFragmentHelper = this.helper;
        if (mapFragmentHelper.delegate != null) {
            mapFragmentHelper.delegate.onStop();
        } else {
            mapFragmentHelper.removeStatesFrom(4);
        }
        super.onStop();
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
    }

    /**
     * Adapts the remote map fragment delegate to the local lifecycle interface. Arguments are
     * wrapped with ObjectWrapper or copied into fresh bundles, and every RemoteException is
     * rethrown as MapRemoteException, which must be unchecked since these overrides declare no
     * checked exceptions.
     */
    public static final class MapFragmentDelegateProxy implements MapFragmentDelegate {
        private final MapFragmentRemoteDelegate delegate;
        private final Fragment fragment;

        public MapFragmentDelegateProxy(Fragment fragment, MapFragmentRemoteDelegate mapFragmentRemoteDelegate) {
            this.delegate = Preconditions.checkNotNull(mapFragmentRemoteDelegate);
            this.fragment = Preconditions.checkNotNull(fragment);
        }

        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            IObjectWrapper iObjectWrapper;
            try {
                // The caller's bundle is copied into a fresh one, handed to the remote side and
                // copied back, so keys the remote side adds reach the caller's bundle. onInflate,
                // onCreate and onSaveInstanceState use the same pattern.
                Bundle bundle2 = new Bundle();
                BundleUtils.copy(bundle, bundle2);
                iObjectWrapper = this.delegate.onCreateView(ObjectWrapper.wrap(layoutInflater), ObjectWrapper.wrap(viewGroup), bundle2);
                BundleUtils.copy(bundle2, bundle);
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
            // The unwrapped object is cast to View, so anything else returned by the remote side
            // ends in a ClassCastException.
            return (View) ObjectWrapper.unwrap(iObjectWrapper);
        }

        @Override
        public final void onInflate(Activity activity, Bundle bundle, Bundle bundle2) {
            // Reads the options MapFragment.onInflate stored; if the key is missing, getParcelable
            // yields null.
            GoogleMapOptions googleMapOptions = (GoogleMapOptions) bundle.getParcelable("MapOptions");
            try {
                Bundle bundle3 = new Bundle();
                BundleUtils.copy(bundle2, bundle3);
                this.delegate.onInflate(ObjectWrapper.wrap(activity), googleMapOptions, bundle3);
                BundleUtils.copy(bundle3, bundle2);
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        @Override
        public final void onCreate(Bundle bundle) {
            try {
                Bundle bundle2 = new Bundle();
                BundleUtils.copy(bundle, bundle2);
                Bundle arguments = this.fragment.getArguments();
                // Options set through setArguments under "MapOptions" are added to the copy, so
                // the remote onCreate sees them alongside the saved state; without that key, the
                // copy holds only the saved state.
                if (arguments != null && arguments.containsKey("MapOptions")) {
                    BundleUtils.putParcelable(bundle2, "MapOptions", arguments.getParcelable("MapOptions"));
                }
                this.delegate.onCreate(bundle2);
                BundleUtils.copy(bundle2, bundle);
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        @Override
        public final void onResume() {
            try {
                this.delegate.onResume();
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        @Override
        public final void onSaveInstanceState(Bundle bundle) {
            try {
                Bundle bundle2 = new Bundle();
                BundleUtils.copy(bundle, bundle2);
                this.delegate.onSaveInstanceState(bundle2);
                BundleUtils.copy(bundle2, bundle);
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        @Override
        public final void onPause() {
            try {
                this.delegate.onPause();
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        @Override
        public final void onStop() {
            try {
                this.delegate.onStop();
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        @Override
        public final void onStart() {
            try {
                this.delegate.onStart();
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        @Override
        public final void onDestroyView() {
            try {
                this.delegate.onDestroyView();
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        @Override
        public final void onDestroy() {
            try {
                this.delegate.onDestroy();
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        public final void getMapAsync(OnMapReadyCallback onMapReadyCallback) {
            try {
                // The app callback is wrapped in OnMapReadyCallbackWrapper before crossing to the
                // remote delegate.
                this.delegate.getMapAsync(new OnMapReadyCallbackWrapper(onMapReadyCallback));
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }

        @Override
        public final void onLowMemory() {
            try {
                this.delegate.onLowMemory();
            } catch (RemoteException e) {
                throw new MapRemoteException(e);
            }
        }
    }

    /**
     * Creates the delegate lazily. It needs both an activity and a delegate-created listener,
     * which may arrive in either order through setActivity and setOnDelegateCreatedListener, and
     * each of these retries creation.
     */
    public static final class MapFragmentHelper extends LifecycleHelper<MapFragmentDelegateProxy> {
        private Activity activity;
        private OnDelegateCreatedListener<MapFragmentDelegateProxy> delegateCreatedListener;
        private final Fragment fragment;
        /**
         * Callbacks that arrived before the delegate existed; createDelegateIfReady hands them to
         * the new delegate in list order and then clears the list.
         */
        public final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

        MapFragmentHelper(Fragment fragment) {
            this.fragment = fragment;
        }

        private final void createDelegateIfReady() {
            // Creation proceeds only with an activity, a listener and no delegate yet; once a
            // delegate exists, later calls return without reloading.
            if (this.activity != null && this.delegateCreatedListener != null && this.delegate == null) {
                try {
                    // Runs the global setup that fills CameraUpdateFactoryHolder and
                    // BitmapDescriptorFactoryHolder before the fragment delegate is requested.
                    MapsInitializer.initialize(this.activity);
                    MapFragmentRemoteDelegate remoteDelegate = DynamiteLoader.loadMapsInitializerDelegate(this.activity).newMapFragmentDelegate(ObjectWrapper.wrap(this.activity));
                    // A null remote delegate, like an unavailable Play services install caught
                    // below, leaves this.delegate unset and the pending callbacks queued, so a
                    // later setActivity or listener call tries again.
                    if (remoteDelegate == null) {
                        return;
                    }
                    this.delegateCreatedListener.onDelegateCreated(new MapFragmentDelegateProxy(this.fragment, remoteDelegate));
                    // this.delegate was null on entry, so this loop relies on onDelegateCreated
                    // having stored the new proxy in it.
                    Iterator<OnMapReadyCallback> it = this.pendingCallbacks.iterator();
                    while (it.hasNext()) {
                        this.delegate.getMapAsync(it.next());
                    }
                    this.pendingCallbacks.clear();
                } catch (RemoteException e) {
                    throw new MapRemoteException(e);
                } catch (GooglePlayServicesNotAvailableException unavailable) {
                    // Without Play services the delegate stays unset.
                }
            }
        }

        public final void setActivity(Activity activity) {
            this.activity = activity;
            createDelegateIfReady();
        }

        @Override
        public final void setOnDelegateCreatedListener(OnDelegateCreatedListener<MapFragmentDelegateProxy> onDelegateCreatedListener) {
            this.delegateCreatedListener = onDelegateCreatedListener;
            createDelegateIfReady();
        }
    }
}
