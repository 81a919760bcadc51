// Stands in for Play services' LifecycleDelegate: the lifecycle calls a fragment passes on to
// the object doing its work.
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface LifecycleDelegate {
	void onInflate(Activity activity, Bundle attributes, Bundle savedState);

	void onCreate(Bundle savedState);

	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroyView();

	void onDestroy();

	void onSaveInstanceState(Bundle outState);

	void onLowMemory();
}
