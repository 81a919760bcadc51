// Stands in for Play services' main-looper Handler base class.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class HandlerBase extends Handler {
	public HandlerBase() {
		super(Looper.getMainLooper());
	}
}
