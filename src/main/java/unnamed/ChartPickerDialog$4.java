package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.welvanix.android.chart57app.main1_activity;

/**
 * Check button listener that loads every selected chart in a single task.
 */
final class ChartPickerDialog$4 implements View.OnClickListener
{
    final ChartPickerDialog picker;

    ChartPickerDialog$4(ChartPickerDialog _picker)
    {
        super();
        picker = _picker;
    }

    @Override
    public void onClick(View v)
    {
        boolean dismissAlert = false;

        // Only one load may run at a time. While one is running, an error sound plays and the
        // dialog closes.
        if (!ChartLoadTask.running) {
            int i;
            int numVisible = picker.visibleNames.size();
            ChartLoadTask task;
            int numChecked = 0;

            for (i = 0; i < numVisible; i++) {
                if (picker.selected[i]) ++numChecked;
            }

            if (numChecked > 0) {
                int checkedRef;
                String path;
                int index;
                String displayName;
                String paths = new String("");

                for (i = 0; i < numVisible; i++) {
                    if (picker.selected[i]) {
                        checkedRef = picker.indexMap[i];
                        displayName = picker.displayNames[checkedRef].toString();
                        // Removes the ", label" suffix so only the file name remains.
                        index = displayName.indexOf(picker.separatorChar);
                        if (index >= 0) displayName = displayName.substring(0, index);
                        path = CatalogManager.baseName(displayName);
                        // Builds a slash-delimited list, for example "/a/b/" for two selected
                        // charts.
                        paths += "/" + path;
                    }
                }

                paths += "/";

                ChartLoadTask.mode = ChartLoadTask.LoadMode.READ_ONCE.code;
                task = new ChartLoadTask(main1_activity.appContext);
                task.execute(paths);

                // The dialog stays open when nothing is checked.
                dismissAlert = true;
            }
        } else {
            main1_activity.onSpeechError();
            dismissAlert = true;
        }

        if (dismissAlert) ((AlertDialog)picker.dialog).dismiss();
    }
}
