package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.welvanix.android.chart57app.main1_activity;

import java.util.List;

/**
 * List adapter that draws each visible row and toggles its selection.
 */
final class ChartPickerDialog$5 extends ArrayAdapter<CharSequence>
{
  final ChartPickerDialog picker;

  ChartPickerDialog$5(ChartPickerDialog _picker, Context context, List objects)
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
    int checkedRef = picker.indexMap[position];

    // Locked rows always appear checked, whatever their selected flag says.
    if (picker.selected[position] || picker.locked[checkedRef]) {
        text.setChecked(true);
    } else {
        text.setChecked(false);
    }

    int textColor = 0;
    // Locked rows are drawn on a tinted background and all other rows on white.
    if (picker.locked[checkedRef]) textColor = 0xffaddbe1;
    else textColor = 0xffffffff;
    text.setBackgroundColor(textColor);

    text.setTypeface(Typeface.SERIF, Typeface.ITALIC);
    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

    // A new listener is attached on every bind because position changes as views are recycled.
    text.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        CheckedTextView button = (CheckedTextView)v;
        boolean state = button.isChecked();
        int index = picker.indexMap[position];

        // Only unlocked rows toggle; a locked row plays an error sound instead.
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
