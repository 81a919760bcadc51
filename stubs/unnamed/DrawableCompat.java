// Stands in for the support library's DrawableCompat: drawable tinting, done by the framework.
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableCompat {
	/** The framework's drawables tint themselves: no wrapper is needed. */
	public static Drawable wrap(Drawable drawable) {
		return drawable;
	}

	public static void setTintList(Drawable drawable, ColorStateList tint) {
		drawable.setTintList(tint);
	}

	public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
		drawable.setTintMode(mode);
	}
}
