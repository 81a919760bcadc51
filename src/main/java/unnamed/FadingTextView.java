package unnamed;

import android.content.Context;
import android.widget.EditText;

/**
 * Text field of the popup dialogs (ShellDialog); the dialog subclasses it to turn on the fading
 * edges and set its colours and size.
 */
public class FadingTextView extends EditText
{
	/**
	 * Only the Context constructor exists, so layout XML cannot inflate this view.
	 */
	public FadingTextView(Context context)
	{
		super(context);
	}
}
