// Stands in for the support library's AppCompatResources: drawables loaded by the framework.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
	public static Drawable getDrawable(Context context, int resId) {
		return context.getDrawable(resId);
	}
}
