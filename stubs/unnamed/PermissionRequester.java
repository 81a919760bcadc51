// Stands in for the support library's ActivityCompat.requestPermissions: asks the framework; the
// answer arrives in the activity's onRequestPermissionsResult.
package unnamed;

import android.app.Activity;

public final class PermissionRequester {
	public static void request(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
