/*
 * Wraps a BroadcastReceiver around one callback: every received broadcast, whatever its intent,
 * calls onEvent, and a null callback makes broadcasts do nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CallbackReceiver extends BroadcastReceiver {

  public static interface Callback {
    void onEvent();
  }

  private final Callback callback;

  public CallbackReceiver(Callback callback) {
    this.callback = callback;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (this.callback != null) {
      this.callback.onEvent();
    }
  }
}
