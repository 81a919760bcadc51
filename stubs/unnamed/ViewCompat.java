// Stands in for the support library's ViewCompat: view layout direction, from the framework.
package unnamed;

import android.view.View;

public final class ViewCompat {
	public static int getLayoutDirection(View view) {
		return view.getLayoutDirection();
	}
}
