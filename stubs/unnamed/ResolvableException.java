// Stands in for Play services' ResolvableApiException: a failed settings check the user can put
// right; the resolution opens the system's location settings.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

import com.google.android.gms.common.api.Status;

public final class ResolvableException extends ApiResultException {
	public ResolvableException(Status status) {
		super(status);
	}

	public void startResolution(Activity activity) throws IntentSender.SendIntentException {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
