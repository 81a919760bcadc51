package unnamed;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * State for the multi-choice chart picker. Positions in selected and in the adapter are
 * visible-list positions, while locked, fileNames and displayNames are indexed by sorted file
 * position; indexMap converts the first into the second.
 */
public final class ChartPickerDialog
{
    private CharSequence[] fileNames = null;
    CharSequence[] displayNames = null;
    List<CharSequence> visibleNames = null;
    List<CharSequence> matchedNames = null;
    boolean[] selected = null;
    boolean[] locked = null;
    int[] indexMap = null;
    boolean filtered = false;
    Dialog dialog;
    ListAdapter adapter;
    EditText searchField;
    ImageView cancelButton;
    ImageView checkButton;
    ImageView recycleButton;
    TextView countView;
    int separatorChar = ',';

    /**
     * Builds the count line, for example " 1 chart in charts" or " 3 charts in charts", using the
     * visible count rather than the total file count.
     */
    final String summarize()
    {
        String dirText = " in " + AppUtils.getFileNameFromPath(AppSettings.chartDir);
        String countText = " charts";
        if (visibleNames.size() == 1) countText = " chart";
        return " " + Integer.toString(visibleNames.size()) + countText + dirText;
    }

    /**
     * Gives one of the three known buttons pressed, focused and default images. Any other view
     * gets an empty state list, and a failure while loading leaves the view's image unchanged.
     */
    final void applyIconState(ImageView iconView)
    {
        Resources res = main1_activity.appContext.getResources();
        StateListDrawable stateDrawable = new StateListDrawable();

        // State order matters: a StateListDrawable takes the first matching entry, so the empty
        // default state must be added last.
        try {
            if (iconView == cancelButton) {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_crossx_pressed, null));
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, res.getDrawable(R.drawable.button_crossx, null));
                stateDrawable.addState(new int[]{}, res.getDrawable(R.drawable.button_crossx, null));
            } else if (iconView == checkButton) {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_check_pressed, null));
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, res.getDrawable(R.drawable.button_check, null));
                stateDrawable.addState(new int[]{}, res.getDrawable(R.drawable.button_check, null));
            } else if (iconView == recycleButton) {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_recycle_pressed, null));
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, res.getDrawable(R.drawable.button_recycle, null));
                stateDrawable.addState(new int[]{}, res.getDrawable(R.drawable.button_recycle, null));
            }

            iconView.setImageDrawable(stateDrawable);
        } catch(Exception e) {
        }
    }

    /**
     * Lists folders and .000 files in chartDir, sorts them, and builds display names, the visible
     * list and locked flags. When no entries are found, the arrays and lists keep their previous
     * values.
     */
    public final void loadChartFiles(File chartDir)
    {
        int i;

        try {
            if (chartDir.exists()) {
                fileNames = chartDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File folder, String name) {
                        boolean isChart = true;

                        // folders and .000 chart files, except the null store
                        if (name.equals(".null_store")) isChart = false;
                        else if (!new File(folder, name).isDirectory() && !name.endsWith(".000")) isChart = false;

                        return isChart;
                    }
                });

                // The sort is required, because binarySearch is applied to fileNames further down.
                Arrays.sort(fileNames, 0, fileNames.length);
            } else {
                fileNames = new CharSequence[0];
            }

            final int numFiles = fileNames.length;

            if (numFiles > 0) {
                selected = new boolean[numFiles];
                locked = new boolean[numFiles];
                indexMap = new int[numFiles];

                for (i = 0; i < numFiles; i++) {
                    locked[i] = false;
                    selected[i] = false;
                    indexMap[i] = i;
                }

                visibleNames = new ArrayList<>(numFiles);
                matchedNames = new ArrayList<>(numFiles);

                displayNames = new CharSequence[numFiles];

                for (i = 0; i < CatalogManager.catalogs.length; i++) {
                    String name = FileNameUtils.extractFileName(CatalogManager.catalogs[i].path);

                    // Catalog names may carry a suffix; it is cut off so the name can match a
                    // listed file name.
                    int index = CatalogManager.suffixIndex(name);
                    if (index >= 0) name = name.substring(0, index);

                    index = Arrays.binarySearch(fileNames, name);

                    if (index >= 0) {
                        if (CatalogManager.catalogs[i].label != null) {

                            String s = FileNameUtils.labelText(CatalogManager.catalogs[i].label);
                            // Only the label part is stored here, with a leading comma separator;
                            // the file name is put in front of it in the next loop.
                            if (s.length() > 0) displayNames[index] = String.format(Locale.US, ", %s", s);

                        }
                    }
                }

                for (i = 0; i < numFiles; i++) {
                    // Gives, for example, "chart1.000, Harbour" when a label is present, or just
                    // "chart1.000" when none is.
                    if (displayNames[i] == null) displayNames[i] = fileNames[i];
                    else displayNames[i] = fileNames[i].toString() + displayNames[i];
                }

                // Zero means every file is shown. Otherwise only the names from fillNames that
                // also exist on disk are shown, in fillNames order.
                final int numFilteredItems = CatalogManager.countOnDisk();
                if (numFilteredItems == 0) {
                    for (i = 0; i < numFiles; i++) {
                        visibleNames.add(displayNames[i]);

                        // Loaded catalogs are locked so they show as checked and cannot be
                        // toggled.
                        if (CatalogManager.isCatalogLoaded(fileNames[i].toString())) locked[i] = true;
                    }
                } else {
                    String[] filteredFileNames = new String[numFilteredItems];
                    CatalogManager.fillNames(filteredFileNames);

                    for (i = 0; i < numFilteredItems; i++) {
                        int index = Arrays.binarySearch(fileNames, filteredFileNames[i].toString());
                        if (index >= 0) {
                            visibleNames.add(displayNames[index]);
                            // Records which sorted file position belongs to this visible row.
                            indexMap[visibleNames.size() - 1] = index;

                            if (CatalogManager.isCatalogLoaded(fileNames[index].toString())) locked[index] = true;
                        }
                    }
                }
            }
        } catch(Exception e) {
            // On failure both arrays become null, which leaves the picker with no usable data.
            displayNames = null;
            fileNames = null;
        }
    }
}
