package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

import com.welvanix.android.chart57app.main1_activity;

/**
 * Search button listener that filters the display names by a case-insensitive substring match.
 */
final class ChartPickerDialog$6 implements View.OnClickListener
{
    final ChartPickerDialog picker;

    ChartPickerDialog$6(ChartPickerDialog _picker)
    {
        super();
        picker = _picker;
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
            pattern = picker.searchField.getText().toString().toLowerCase();
            patternLen = pattern.length();

            if (patternLen > 0) {
                displayNamesCount = picker.displayNames.length;
                patternIndex = 0;

                picker.matchedNames.clear();

                // Every selection and mapping is reset before matching, so selections made before
                // a search are lost.
                for (i = 0; i < displayNamesCount; i++) {
                    picker.selected[i] = false;
                    picker.indexMap[i] = i;
                }

                for (i = 0; i < displayNamesCount; i++) {
                    String name = picker.displayNames[i].toString().toLowerCase();

                    boolean match = false;
                    checkpos = name.indexOf(pattern, 0);
                    if (checkpos >= 0) match = true;

                    if (match) {
                        picker.matchedNames.add(picker.displayNames[i]);
                        // patternIndex never runs ahead of i, so earlier entries are overwritten
                        // only after they have been read.
                        picker.indexMap[patternIndex] = i;
                        ++patternIndex;
                    }
                }

                // When nothing matches, the current visible list is left unchanged and a tone
                // sounds; the reset selections and mapping still apply.
                if (picker.matchedNames.size() > 0) {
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
                // An empty pattern does not restore the full list; it only plays a tone.
                main1_activity.playTone(100);
            }

            // The count is refreshed even when no filtering happened.
            picker.countView.setText(picker.summarize());
        } catch(Exception e) {
        }
    }
}
