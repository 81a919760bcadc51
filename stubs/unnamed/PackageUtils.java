// Stands in for Play services' package check: asks the package manager whether a package is
// installed.
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
