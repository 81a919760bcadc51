package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

/**
 * Asks whether the help messages and tips marked "don't show again" should be shown again.
 */
public final class HelpResetDialog {
	public static enum Mode {
		HELP_RESET(1);

		public int code;

		Mode(int code) {
			this.code = code;
		}
	}

	AlertDialog dialog = null;

	/**
	 * The constructor builds and shows the dialog at once, so creating an instance is enough.
	 */
	public HelpResetDialog(int mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(main1_activity.appContext);
		builder.setTitle(main1_activity.appName);
		builder.setIcon(R.drawable.icon_app1_small);
		builder.setMessage(R.string.help_reset_message);

		// OK clears every "don't show again" choice and saves the settings at once.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				AppSettings.resetHelpFirstTime();
				AppSettings.savePreferences(main1_activity.appContext);
			}
		});
		// A null listener means Cancel just closes the dialog and leaves the settings unchanged.
		builder.setNegativeButton(R.string.cancel, null);

		dialog = builder.create();
		dialog.show();
	}
}
