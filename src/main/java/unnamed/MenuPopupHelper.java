/*
 * Builds and shows a menu popup anchored to a view, choosing a cascading or a standard popup by
 * the smallest screen side. The popup is created lazily in getMenuPopup and given the helper's
 * stored settings; setCallback and setForceShowIcon update both the stored value and any live
 * popup. Dismissal runs through dismissListener to onPopupDismissed, which drops the popup so that
 * the next show builds a new one with the current settings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

import com.welvanix.android.chart57app.R;

public class MenuPopupHelper {
    private final boolean overflowOnly;
    private final int popupStyleAttr;
    private final int popupStyleRes;
    private final Context context;
    private final MenuBuilder menuBuilder;
    /**
     * show returns false while this is null, so it must be set before showing.
     */
    protected View anchorView = null;
    /**
     * Relative gravity. showAt resolves it against the anchor's layout direction, so START means
     * right-aligned under a right-to-left layout.
     */
    protected int gravity = Gravity.START;
    private MenuPopup menuPopup;
    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override // android.widget.PopupWindow.OnDismissListener
        public final void onDismiss() {
            MenuPopupHelper.this.onPopupDismissed();
        }
    };
    /**
     * Optional outside listener, notified after the helper has cleared its popup.
     */
    PopupWindow.OnDismissListener onDismissListener = null;
    private MenuPresenter.Callback presenterCallback = null;
    private boolean forceShowIcon = false;

    public MenuPopupHelper(Context context, MenuBuilder menuBuilder, View anchorView, boolean overflowOnly, int popupStyleAttr) {
        this(context, menuBuilder, anchorView, overflowOnly, popupStyleAttr, 0);
    }

    public MenuPopupHelper(Context context, MenuBuilder menuBuilder, View anchorView, boolean overflowOnly, int popupStyleAttr, int popupStyleRes) {
        this.context = context;
        this.menuBuilder = menuBuilder;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;
    }

    public final MenuPopup getMenuPopup() {
        if (menuPopup == null) {
            Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // getRealSize, available from API 17, measures the full display including system
                // decorations; older releases fall back to getSize.
                defaultDisplay.getRealSize(point);
            } else {
                defaultDisplay.getSize(point);
            }
            MenuPopup popup;
            // The smallest screen side decides the popup type: at or above the threshold a
            // CascadingMenuPopup is used, below it a StandardMenuPopup.
            if (Math.min(point.x, point.y) >= context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width)) {
                popup = new CascadingMenuPopup(this.context, this.anchorView, this.popupStyleAttr, this.popupStyleRes, this.overflowOnly);
            } else {
                popup = new StandardMenuPopup(this.context, this.menuBuilder, this.anchorView, this.popupStyleAttr, this.popupStyleRes, this.overflowOnly);
            }
            // The cascading constructor takes no menu, so the menu is attached here for both
            // kinds, together with the stored listener and settings.
            popup.setMenuBuilder(this.menuBuilder);
            popup.setOnDismissListener(this.dismissListener);
            popup.setAnchorView(this.anchorView);
            popup.setCallback(this.presenterCallback);
            popup.setForceShowIcon(this.forceShowIcon);
            popup.setGravity(this.gravity);
            menuPopup = popup;
        }
        return menuPopup;
    }

    public final boolean isShowing() {
        // Returns false when no popup exists, without creating one.
        return menuPopup != null && menuPopup.isShowing();
    }

    public final void dismiss() {
        if (isShowing()) {
            this.menuPopup.dismiss();
        }
    }

    protected void onPopupDismissed() {
        // Clearing the reference makes the next getMenuPopup build a fresh popup.
        this.menuPopup = null;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    final void showAt(int x, int y, boolean useOffsets, boolean showTitle) {
        MenuPopup menuPopup = getMenuPopup();
        menuPopup.setShowTitle(showTitle);
        if (useOffsets) {
            // A right-aligned popup is offset from the anchor's right edge.
            if ((Gravity.getAbsoluteGravity(this.gravity, ViewCompat.getLayoutDirection(this.anchorView)) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                // Example: an anchor width of 200 px and an x of 50 give a horizontal offset of
                // -150.
                x -= this.anchorView.getWidth();
            }
            menuPopup.setHorizontalOffset(x);
            menuPopup.setVerticalOffset(y);
            float density = this.context.getResources().getDisplayMetrics().density;
            // The epicenter is a 48 dp square centred on (x, y). At density 2.0, halfSize is 48,
            // giving the rectangle (x-48, y-48, x+48, y+48).
            int halfSize = (int) ((48.0f * density) / 2.0f);
            menuPopup.epicenterBounds = new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize);
        }
        menuPopup.show();
    }

    public final void setCallback(MenuPresenter.Callback callback) {
        this.presenterCallback = callback;
        // A live popup gets the callback at once; otherwise getMenuPopup applies it when the popup
        // is built.
        if (menuPopup != null) {
            menuPopup.setCallback(callback);
        }
    }

    public final void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
        if (menuPopup != null) {
            menuPopup.setForceShowIcon(forceShowIcon);
        }
    }

    public final boolean show() {
        // Already showing counts as success, without showing again.
        if (isShowing()) {
            return true;
        }
        if (this.anchorView == null) {
            return false;
        }
        // Default placement: no offsets and no title.
        showAt(0, 0, false, false);
        return true;
    }
}
