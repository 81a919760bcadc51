/*
 * Backs a multi-choice dialog for picking chart files from a directory and handing the picked ones
 * to a ChartLoadTask. loadChartFiles scans the directory, builds display names and the visible
 * rows, and marks charts that ChartCatalogManager reports as already loaded as locked.
 * FileListAdapter draws each row from that shared state and toggles its selection on tap. The
 * search listeners narrow the rows to names containing a typed substring, and the checkmark
 * listener joins the selected rows into one path string and starts the load. Visible positions are
 * translated to file indices through indexMap, so loadChartFiles must run before any of the
 * listeners or the adapter are used.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.Selection;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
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

public final class ChartPickerDialog
{
    /**
     * Raw names from the chart directory, sorted so Arrays.binarySearch can locate names in them.
     */
    private CharSequence[] fileNames = null;
    /**
     * Parallel to fileNames: each entry is the file name, or the file name followed by ", " and
     * the catalog's long name.
     */
    CharSequence[] displayNames = null;
    /**
     * The rows currently shown, in visible order; FileListAdapter positions index into this list.
     */
    List<CharSequence> visibleNames = null;
    /**
     * Scratch list that holds search hits until they replace visibleNames.
     */
    List<CharSequence> matchedNames = null;
    /**
     * Indexed by visible position, not by file index, so it must be cleared whenever the visible
     * order changes.
     */
    boolean[] selected = null;
    /**
     * Indexed by file index; a locked row is drawn checked but cannot be toggled or loaded.
     */
    boolean[] locked = null;
    /**
     * Maps a visible position to its index in fileNames and displayNames; entries past the visible
     * rows keep stale values.
     */
    int[] indexMap = null;
    boolean filtered = false;
    Dialog dialog;
    ListAdapter adapter;
    EditText searchField;
    ImageView cancelButton;
    ImageView checkmarkButton;
    ImageView searchButton;
    TextView countView;
    /**
     * Must match the comma that loadChartFiles puts between the file name and the long name.
     */
    int separatorChar = ',';

    /**
     * Builds the count line, e.g. 3 visible rows gives " 3 charts in " followed by whatever
     * AppUtils.getFileNameFromPath returns for AppSettings.chartDir.
     */
    final String summarize()
    {
        String dirText = " in " + AppUtils.getFileNameFromPath(AppSettings.chartDir);
        String countText = " charts";
        // Exactly one row uses the singular; zero and two or more use " charts".
        if (visibleNames.size() == 1) countText = " chart";
        return " " + Integer.toString(visibleNames.size()) + countText + dirText;
    }

    /**
     * Gives the cancel, checkmark or search icon a pressed image and a normal image; any other
     * view gets an empty StateListDrawable.
     */
    final void applyIconState(ImageView iconView)
    {
        Resources res = main1_activity.appContext.getResources();
        StateListDrawable stateDrawable = new StateListDrawable();

        // StateListDrawable uses the first state set that matches, so pressed must come before
        // focused and the empty default set must come last, or the default would hide the others.
        try {
            if (iconView == cancelButton) {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_crossx_pressed, null));
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, res.getDrawable(R.drawable.button_crossx, null));
                stateDrawable.addState(new int[]{}, res.getDrawable(R.drawable.button_crossx, null));
            } else if (iconView == checkmarkButton) {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_check_pressed, null));
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, res.getDrawable(R.drawable.button_check, null));
                stateDrawable.addState(new int[]{}, res.getDrawable(R.drawable.button_check, null));
            } else if (iconView == searchButton) {
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, res.getDrawable(R.drawable.button_recycle_pressed, null));
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, res.getDrawable(R.drawable.button_recycle, null));
                stateDrawable.addState(new int[]{}, res.getDrawable(R.drawable.button_recycle, null));
            }

            // If a drawable lookup throws, this line is skipped and the view keeps its old image.
            iconView.setImageDrawable(stateDrawable);
        } catch(Exception e) {
        }
    }

    /**
     * Only directories and names ending in ".000" are accepted, and ".null_store" is always left
     * out.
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

                // Both the catalog lookup and the on-disk lookup below rely on binarySearch, which
                // gives undefined results on an unsorted array.
                Arrays.sort(fileNames, 0, fileNames.length);
            } else {
                fileNames = new CharSequence[0];
            }

            final int numFiles = fileNames.length;

            // With an empty or missing directory, none of the arrays or lists are allocated here.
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

                // For each catalog entry, the name after the last backslash is cut at suffixIndex,
                // when that is non-negative, and then looked up among the file names.
                for (i = 0; i < ChartCatalogManager.catalogs.length; i++) {
                    String name = AppUtils.substringAfterLast(ByteUtil.decodeLatin1(ChartCatalogManager.catalogs[i].fileName), '\\');

                    int index = ChartCatalogManager.suffixIndex(name);
                    if (index >= 0) name = name.substring(0, index);

                    index = Arrays.binarySearch(fileNames, name);

                    if (index >= 0) {
                        if (ChartCatalogManager.catalogs[i].longFileName != null) {

                            String s = ByteUtil.decodeLatin1(ChartCatalogManager.catalogs[i].longFileName);
                            // An empty long name adds nothing, so that row shows only its file
                            // name.
                            if (s.length() > 0) displayNames[index] = String.format(Locale.US, ", %s", s);

                        }
                    }
                }

                // Joins the two parts, e.g. "A.000" plus ", North Bay" gives "A.000, North Bay".
                for (i = 0; i < numFiles; i++) {
                    if (displayNames[i] == null) displayNames[i] = fileNames[i];
                    else displayNames[i] = fileNames[i].toString() + displayNames[i];
                }

                // When countOnDisk is zero every file is shown in sorted order; otherwise only
                // names from fillNames that exist in the directory are shown, in fillNames order.
                final int numFilteredItems = ChartCatalogManager.countOnDisk();
                if (numFilteredItems == 0) {
                    for (i = 0; i < numFiles; i++) {
                        visibleNames.add(displayNames[i]);

                        if (ChartCatalogManager.isChartLoaded(fileNames[i].toString())) locked[i] = true;
                    }
                } else {
                    String[] filteredFileNames = new String[numFilteredItems];
                    ChartCatalogManager.fillNames(filteredFileNames);

                    for (i = 0; i < numFilteredItems; i++) {
                        int index = Arrays.binarySearch(fileNames, filteredFileNames[i].toString());
                        if (index >= 0) {
                            visibleNames.add(displayNames[index]);
                            // Keeps indexMap aligned with visible positions; names missing from
                            // the directory are skipped, so there can be fewer rows than files.
                            indexMap[visibleNames.size() - 1] = index;

                            if (ChartCatalogManager.isChartLoaded(fileNames[index].toString())) locked[index] = true;
                        }
                    }
                }
            }
        } catch(Exception e) {
            // On any failure both name arrays are cleared while the other fields keep what they
            // had.
            displayNames = null;
            fileNames = null;
        }
    }

    /**
     * Tidies the search field on Enter and then runs the same search as the search button.
     */
    static final class SearchKeyListener implements View.OnKeyListener
    {
        final ChartPickerDialog picker;

        SearchKeyListener(ChartPickerDialog _picker)
        {
            super();
            picker = _picker;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Only the key-down half of Enter is handled, so one press runs one search.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                final String pattern = picker.searchField.getText().toString();
                final int patternLen = pattern.length();

                if (patternLen > 0) {
                    String cleanPattern = AppUtils.stripControlChars(pattern);
                    // Text is rewritten only if stripping removed characters, and the cursor is
                    // then placed at the end of the cleaned text.
                    if (cleanPattern.length() < patternLen) {
                        final int txtSize = cleanPattern.length();
                        picker.searchField.setText(cleanPattern);
                        Selection.setSelection(picker.searchField.getText(), txtSize, txtSize);
                    }
                }

                // The search is delegated to the search button's click handler. Returning false lets
                // the field handle the key as well.
                picker.searchButton.performClick();
            }

            return false;
        }
    }

    /**
     * Closes the dialog; picker.dialog must be an AlertDialog or the cast throws.
     */
    final class DismissListener implements View.OnClickListener
    {
        final ChartPickerDialog picker;

        DismissListener()
        {
            super();
            picker = ChartPickerDialog.this;
        }

        @Override
        public void onClick(View v)
        {
            ((AlertDialog)picker.dialog).dismiss();
        }
    }

    /**
     * Starts loading the selected charts, or only closes the dialog when a load is already
     * running.
     */
    final class CheckmarkListener implements View.OnClickListener
    {
        final ChartPickerDialog picker;

        CheckmarkListener()
        {
            super();
            picker = ChartPickerDialog.this;
        }

        @Override
        public void onClick(View v)
        {
            boolean dismissAlert = false;

            if (!ChartLoadTask.running) {
                int i;
                int numVisible = picker.visibleNames.size();
                ChartLoadTask task;
                int numChecked = 0;

                // With nothing checked, no task starts and the dialog stays open.
                for (i = 0; i < numVisible; i++) {
                    if (picker.selected[i]) ++numChecked;
                }

                if (numChecked > 0) {
                    int checkedRef;
                    String path;
                    int index;
                    String displayName;
                    String paths = new String("");

                    // Each selected row is cut at the first separator and passed through baseName;
                    // two selections resolving to "A" and "B" give "/A/B/".
                    for (i = 0; i < numVisible; i++) {
                        if (picker.selected[i]) {
                            checkedRef = picker.indexMap[i];
                            displayName = picker.displayNames[checkedRef].toString();
                            index = displayName.indexOf(picker.separatorChar);
                            if (index >= 0) displayName = displayName.substring(0, index);
                            path = ChartCatalogManager.baseName(displayName);
                            paths += "/" + path;
                        }
                    }

                    paths += "/";

                    // mode is a static field, so it is set before the task is created and run.
                    ChartLoadTask.mode = ChartLoadTask.LoadMode.READ_ONCE.code;
                    task = new ChartLoadTask(main1_activity.appContext);
                    task.execute(paths);

                    dismissAlert = true;
                }
            } else {
                // A load already in progress: the selection is dropped and the dialog closes after
                // the error cue.
                main1_activity.onSpeechError();
                dismissAlert = true;
            }

            if (dismissAlert) ((AlertDialog)picker.dialog).dismiss();
        }
    }

    /**
     * Draws rows with the platform multi-choice layout and keeps taps in sync with the picker's
     * arrays.
     */
    static final class FileListAdapter extends ArrayAdapter<CharSequence>
    {
      final ChartPickerDialog picker;

      FileListAdapter(ChartPickerDialog _picker, Context context, List objects)
      {
        super(context, android.R.layout.select_dialog_multichoice,
        android.R.id.text1, objects);

        picker = _picker;
      }

      @Override
      public View getView(final int position, View convertView,
        ViewGroup parent)
      {
        View view = super.getView(position, convertView, parent);
        CheckedTextView text = (CheckedTextView)view.findViewById(android.R.id.text1);
        // Check state is recomputed on every bind because recycled row views still carry the state
        // of their previous row.
        int checkedRef = picker.indexMap[position];

        if (picker.selected[position] || picker.locked[checkedRef]) {
            text.setChecked(true);
        } else {
            text.setChecked(false);
        }

        int textColor = 0;
        // The value is used as the row background: locked rows get a tinted opaque color and all
        // others opaque white.
        if (picker.locked[checkedRef]) textColor = 0xffaddbe1;
        else textColor = 0xffffffff;
        text.setBackgroundColor(textColor);

        text.setTypeface(Typeface.SERIF, Typeface.ITALIC);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // A new listener is attached on each bind, capturing this row's position and replacing the
        // one a recycled view had.
        text.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            CheckedTextView button = (CheckedTextView)v;
            boolean state = button.isChecked();
            int index = picker.indexMap[position];

            // Only unlocked rows flip their selection; tapping a locked row gives the error cue
            // and changes nothing.
            if (!picker.locked[index]) {
              button.setChecked(!state);
              picker.selected[position] = !state;
            } else {
              main1_activity.onSpeechError();
            }
          }
        }
        );

        return view;
      }
    }

    /**
     * Filters rows by a case-insensitive substring match against the display names.
     */
    final class SearchClickListener implements View.OnClickListener
    {
        final ChartPickerDialog picker;

        SearchClickListener()
        {
            super();
            picker = ChartPickerDialog.this;
        }

        @Override
        public void onClick(View v)
        {
            String pattern;
            int patternLen;
            int displayNamesCount;
            int patternIndex;
            int i;
            int checkpos;

            try {
                // toLowerCase uses the default locale for both the pattern and the names.
                pattern = picker.searchField.getText().toString().toLowerCase();
                patternLen = pattern.length();

                if (patternLen > 0) {
                    displayNamesCount = picker.displayNames.length;
                    patternIndex = 0;

                    picker.matchedNames.clear();

                    // Matching scans every display name rather than only the rows now shown, so a
                    // search can bring back files that the on-disk list left out. For example,
                    // "bay" matches "A.000, North Bay".
                    for (i = 0; i < displayNamesCount; i++) {
                        String name = picker.displayNames[i].toString().toLowerCase();

                        boolean match = false;
                        checkpos = name.indexOf(pattern, 0);
                        if (checkpos >= 0) match = true;

                        if (match) {
                            picker.matchedNames.add(picker.displayNames[i]);
                            // indexMap is rewritten from position 0 as hits are found; with no
                            // hits, nothing is written.
                            picker.indexMap[patternIndex] = i;
                            ++patternIndex;
                        }
                    }

                    // When nothing matches, the current visible list, its mapping and selections are
                    // left unchanged and a tone sounds. A match resets every selection, so selections
                    // made before a search are lost.
                    if (picker.matchedNames.size() > 0) {
                        for (i = 0; i < displayNamesCount; i++) {
                            picker.selected[i] = false;
                        }
                        picker.filtered = true;
                        picker.visibleNames.clear();

                        for (i = 0; i < picker.matchedNames.size(); i++) {
                            CharSequence filteredName = picker.matchedNames.get(i);
                            picker.visibleNames.add(filteredName);
                        }
                        picker.matchedNames.clear();
                        ((BaseAdapter)picker.adapter).notifyDataSetChanged();
                    } else {
                        main1_activity.playTone(100);
                    }
                } else {
                    main1_activity.playTone(100);
                }

                // The count line is refreshed even when the search found nothing or the pattern
                // was empty.
                picker.countView.setText(picker.summarize());
            } catch(Exception e) {
            }
        }
    }
}
