// Stands in for the Google basemap fragment (Play services maps): a plain fragment that shows a
// placeholder of the map type under the chart and records the camera it was asked to show.
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvanix.android.chart57app.main1_activity;

public final class GoogleMapFragment extends Fragment {
	/** Type of the basemap being shown: 1 normal, 2 satellite, 4 hybrid; 0 when none is. */
	public static int mapType = 0;

	/** Latitude limit (degrees) of the Web-Mercator basemap, north and south. */
	public static final double maxLatitude = 85.05112878;

	/** Camera last asked for: centre in degrees, zoom level, bearing in degrees. */
	public static volatile double cameraLatitude, cameraLongitude, cameraZoom, cameraBearing;

	private static GoogleMapFragment shown;

	public static GoogleMapFragment newInstance(String tag) {
		GoogleMapFragment fragment = new GoogleMapFragment();
		Bundle args = new Bundle();
		args.putString("TAG", tag);
		fragment.setArguments(args);
		return fragment;
	}

	/** A plain, non-clickable view in the map type's colour; touches go to the chart above it. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView placeholder = new TextView(getActivity());
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setText("Basemap placeholder, map type " + mapType);
		placeholder.setBackgroundColor(mapType == GoogleMap.MAP_TYPE_NORMAL ? 0xffe8e4d8 : mapType == GoogleMap.MAP_TYPE_SATELLITE ? 0xff30402c : 0xff3c4a38);
		placeholder.setClickable(false);
		shown = this;
		MapSwitches.snapEnabled = true;
		animateToCurrent();
		return placeholder;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (shown == this) {
			shown = null;
		}
	}

	/**
	 * Points the camera at the chart view: the centre is the world point at the view centre, as
	 * the render thread places it (ref + R(-rotation)(-offset - ref), ref = origin - offset; Y is
	 * Mercator degrees), the zoom level makes the chart's visible width span the chart surface,
	 * and the bearing follows the chart's rotation.
	 */
	public static void animateToCurrent() {
		if (shown == null) {
			return;
		}
		double refX = ChartView.originX - ChartView.offsetX, refY = ChartView.originY - ChartView.offsetY;
		double[] centre = new double[2];
		Matrix4.rotateVector(-ChartView.offsetX - refX, -ChartView.offsetY - refY, -ChartView.rotation, centre);
		cameraLongitude = refX + centre[0];
		cameraLatitude = MercatorRenderer.fromMercatorY(refY + centre[1]);
		double visibleDegrees = AppState.baseMetric / ChartView.zoom;
		double widthDp = AppState.surfaceWidth / main1_activity.displayMetrics.density;
		cameraZoom = Math.log(360.0 * widthDp / (256.0 * visibleDegrees)) / Math.log(2.0);
		cameraBearing = ChartView.rotation;
	}

	/** Forgets the shown basemap and its camera; the chart is no longer held to its latitude range. */
	public static void reset() {
		shown = null;
		mapType = 0;
		cameraLatitude = cameraLongitude = cameraZoom = cameraBearing = 0;
		MapSwitches.snapEnabled = false;
	}
}
