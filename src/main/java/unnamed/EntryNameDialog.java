/*
 * Builds and shows a Holo-themed name-entry dialog directly from the constructor. The dialog has a
 * label, a text field prefilled with the initial name, and cancel and submit buttons. Submit trims
 * the text and rejects an empty value with an alert, leaving the dialog open. Otherwise it hands
 * the value to the listener and then clicks cancel, which unlocks orientation and dismisses.
 * main1_activity.appContext must be a main1_activity, because both listeners and the constructor
 * cast it to call setOrientationLocked.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

public final class EntryNameDialog {
	/**
	 * Must be non-null: the submit listener calls it without a check.
	 */
	EntrySubmitListener callback = null;
	private String initialName = "";
	private int labelResId;

	public EntryNameDialog(EntrySubmitListener entrySubmitListener, String initialName) {
		callback = entrySubmitListener;
		labelResId = R.string.enter_new_name;
		this.initialName = initialName;

		// Inflated with a null root, so the layout's root parameters are not applied until the
		// dialog sets the view.
		LayoutInflater inflater = (LayoutInflater) main1_activity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_entry1, null);

		// The content view takes focus so the field area is active when the dialog appears.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();

		// The dialog is created but not shown until the end of the constructor, after both click
		// listeners are attached.
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(main1_activity.appContext, android.R.style.Theme_Holo)).create();

		dialog.setView(v, 0, 0, 0, 0);  // no spacing around the content view
		dialog.setTitle(main1_activity.appName);

		TextView textView = v.findViewById(R.id.textlabel_data1);
		textView.setText(labelResId);

		// Plain single-line text input, starting from the initialName passed in.
		final EditText editText = v.findViewById(R.id.edit1_text_data);
		editText.setText(this.initialName);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);

		final Button cancelButton = v.findViewById(R.id.button_dismiss_data1);
		Button submitButton = v.findViewById(R.id.button_checkmark_data1);

		final View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((main1_activity) main1_activity.appContext).setOrientationLocked(false);
				// This is the only dismiss in this class, so every way out of the dialog passes
				// through the orientation unlock above.
				dialog.dismiss();
			}
		};

		View.OnClickListener submitListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Trimming makes "  ab " submit as "ab", and makes "   " count as empty.
				String inputValue = editText.getText().toString().trim();

				// An empty value shows an alert and returns before the callback, so the dialog
				// stays open for another try.
				if (TextUtils.isEmpty(inputValue)) {
					AppUtils.showAlertById(R.string.nothing_entered);  // show alert and return
					return;
				}

				new StringBuilder("111-- DATA SUBMITTED --->").append(inputValue).append("<--");

				// The int returned by the listener is ignored.
				callback.onEntrySubmitted(inputValue);
				// Reuses the cancel listener so submit also unlocks orientation before dismissing.
				cancelButton.performClick();  // dismisses the dialog
			}

		};

		cancelButton.setOnClickListener(cancelListener);
		submitButton.setOnClickListener(submitListener);

		dialog.show();
		// The back key and outside touches do not close the dialog, so the two buttons are the way
		// out.
		dialog.setCancelable(false);
		((main1_activity) main1_activity.appContext).setOrientationLocked(true);  // turn on after showing dialog
	}

	/**
	 * Receives the trimmed, non-empty text. Its int result is not read by this dialog.
	 */
	public interface EntrySubmitListener {
		public int onEntrySubmitted(String entryValue);
	}

}
