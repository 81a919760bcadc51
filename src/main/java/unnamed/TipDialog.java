/*
 * Builds and shows a non-cancelable alert dialog as soon as it is constructed. The dialog holds
 * the given text, a checkbox shown only for a positive tip id, and an image button that closes it.
 * The checkbox writes its checked state straight into the AppSettings field picked by the tip id.
 * The screen orientation is locked once the dialog is shown and unlocked by the dismiss button,
 * which for the chart-folder tip then opens the chart folder dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

/**
 * A dialog to display simple messages.
 */
public final class TipDialog {
	public static enum TipType {
		/**
		 * Ids run from 1 to 5 and are compared with the tipId passed to the constructor; an id of
		 * 0 or less shows no checkbox.
		 */
		QUICK_START_TIP(1), ZOOM_TO_CSCL_TIP(2), GPS_NOT_FOR_GOOGLE(3), OVERVIEW_LIGHTS(4), SET_CHART_FOLDER(5);

		public int tipId;

		TipType(int tipId) {
			this.tipId = tipId;
		}
	}

	Dialog dialog = null;

	private ImageView dismissButton = null;

	public TipDialog(CharSequence text, final int tipId) {
		// The dialog is later laid out at 75% of the screen in each direction, for example 810 for
		// a screen width of 1080.
		int maxWidth = (int) (main1_activity.screenWidth * 0.75f);
		int maxHeight = (int) (main1_activity.screenHeight * 0.75f);
		AlertDialog.Builder builder = new AlertDialog.Builder(main1_activity.appContext);
		builder.setTitle(main1_activity.appName);
		builder.setIcon(R.drawable.icon_app1_small);
		builder.setCancelable(false);

		// Create the message box.
		LayoutInflater inflater = (LayoutInflater) main1_activity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_help_message, null);

		// Set text.
		TextView textView = (TextView) view.findViewById(R.id.textHelp1);
		textView.setText(text);

		// Set checkbox visibility/event.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkboxHelpConfirm);

		if (tipId > 0) {
			checkBox.setVisibility(View.VISIBLE);

			// An id above 0 that matches no TipType still shows the checkbox, but ticking it
			// changes no setting.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					if (tipId == TipType.QUICK_START_TIP.tipId) {
						AppSettings.helpFirstTime = isChecked;
					} else if (tipId == TipType.ZOOM_TO_CSCL_TIP.tipId) {
						AppSettings.helpFirstTimeZoomToCscl = isChecked;
					} else if (tipId == TipType.GPS_NOT_FOR_GOOGLE.tipId) {
						AppSettings.helpFirstTimeGpsGoogle = isChecked;
					} else if (tipId == TipType.OVERVIEW_LIGHTS.tipId) {
						AppSettings.helpFirstTimeOverviewLights = isChecked;
					} else if (tipId == TipType.SET_CHART_FOLDER.tipId) {
						AppSettings.helpFirstTimeSetChartFolder = isChecked;
					}
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// Fetch dismiss button. R.id.helpmessage_button_dismiss
		dismissButton = (ImageView) view.findViewById(R.id.helpmessage_button_dismiss);

		// Set click event.
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AlertDialog) dialog).dismiss();
				dialog = null;

				((main1_activity) main1_activity.appContext).setOrientationLocked(false);

				if (tipId == TipType.SET_CHART_FOLDER.tipId) {
					MainMapFragment.showChartFolderDialog();
				}
			}
		});

		// Ok button image.
		Resources res = main1_activity.appContext.getResources();
		StateListDrawable checkButtonDrawable = new StateListDrawable();

		// A StateListDrawable uses the first state set that matches, so the empty set, which
		// matches every state, must come last as the default.
		checkButtonDrawable.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_check_pressed, null));
		checkButtonDrawable.addState(new int[]{android.R.attr.state_focused}, res.getDrawable(R.drawable.button_check, null));
		checkButtonDrawable.addState(new int[]{}, res.getDrawable(R.drawable.button_check, null));

		dismissButton.setImageDrawable(checkButtonDrawable);

		// Show the dialog.
		builder.setView(view);
		// The dialog field is assigned before show, so it is set by the time the dismiss button
		// can be clicked.
		dialog = builder.create();
		dialog.show();

		// Set the Dialog parameters:
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.copyFrom(dialog.getWindow().getAttributes());
		params.dimAmount = 0.00f;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.x = 0;
		params.y = 0;

		dialog.getWindow().setAttributes(params);
		// setLayout runs after setAttributes and replaces the WRAP_CONTENT width and height with
		// the 75% sizes. A dimAmount of 0 leaves the screen behind undimmed.
		dialog.getWindow().setLayout(maxWidth, maxHeight);

		((main1_activity) main1_activity.appContext).setOrientationLocked(true);
	}
}
