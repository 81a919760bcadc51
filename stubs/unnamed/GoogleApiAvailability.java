// Stands in for Play services' GoogleApiAvailability: Play services count as available (code 0)
// unless a test sets another code; error dialogs are plain alerts whose button opens the store's
// page of Play services for the caller's request code.
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class GoogleApiAvailability {
	/** The ConnectionResult code every check answers: 0 (success) unless a test sets another. */
	public static volatile int availability = 0;

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		// The context is ignored and the set code is returned; Play services checks the installed
		// package instead.
		return availability;
	}

	/** Missing (1), out of date (2) and disabled (3) can be put right by the user. */
	public boolean isUserResolvableError(int errorCode) {
		return errorCode >= 1 && errorCode <= 3;
	}

	public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.google.android.gms")), requestCode);
					}
				}).create();
	}

	public boolean showErrorDialogFragment(Activity activity, Object fragment, int errorCode, DialogInterface.OnCancelListener listener) {
		Dialog dialog = getErrorDialog(activity, errorCode, 0);
		dialog.setOnCancelListener(listener);
		dialog.show();
		return true;
	}

	/** The "updating Google Play services" notice shown while the package is being installed. */
	public static Dialog createDialog(Activity activity, DialogInterface.OnCancelListener listener) {
		Dialog dialog = new AlertDialog.Builder(activity).setMessage("Updating Google Play services...").create();
		dialog.setOnCancelListener(listener);
		return dialog;
	}
}
