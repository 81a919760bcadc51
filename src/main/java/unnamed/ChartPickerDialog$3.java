package unnamed;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel button listener; it closes the picker without loading anything.
 */
final class ChartPickerDialog$3 implements View.OnClickListener
{
    final ChartPickerDialog picker;

    ChartPickerDialog$3(ChartPickerDialog _picker)
    {
        super();
        picker = _picker;
    }

    @Override
    public void onClick(View v)
    {
        ((AlertDialog)picker.dialog).dismiss();
    }
}
