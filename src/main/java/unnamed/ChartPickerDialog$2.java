package unnamed;

import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener on the search field that runs the search when Enter is pressed.
 */
final class ChartPickerDialog$2 implements View.OnKeyListener
{
    final ChartPickerDialog picker;

    ChartPickerDialog$2(ChartPickerDialog _picker)
    {
        super();
        picker = _picker;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            final String pattern = picker.searchField.getText().toString();
            final int patternLen = pattern.length();

            if (patternLen > 0) {
                // Control characters, such as a typed newline, are removed and the cursor is moved
                // to the end before searching.
                String cleanPattern = AppUtils.stripControlChars(pattern);
                if (cleanPattern.length() < patternLen) {
                    final int txtSize = cleanPattern.length();
                    picker.searchField.setText(cleanPattern);
                    Selection.setSelection(picker.searchField.getText(), txtSize, txtSize);
                }
            }

            // The search is delegated to the recycle button's click handler. Returning false lets
            // the field handle the key as well.
            picker.recycleButton.performClick();
        }

        return false;
    }
}
