/*
 * A plain Handler on the given looper, with no message handling added.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

final class IndicatorHandler
        extends Handler {
    IndicatorHandler(final Looper looper) {
        super(looper);
    }
}
