// Stands in for the support library's ContextCompat: permission check and colour lookup, both
// answered by the framework.
package unnamed;

import android.content.Context;
import android.os.Process;

public final class AppEnvironment {
	public static int checkPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	public static int getColor(Context context, int colorRes) {
		return context.getColor(colorRes);
	}
}
