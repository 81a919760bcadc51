// Stands in for the support library's CascadingMenuPopup (submenus open beside their parent on
// large screens): it shows the menu as one StandardMenuPopup.
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Hands each call to a StandardMenuPopup that setMenuBuilder builds, so every call except
 * isShowing needs that call first. A later setMenuBuilder replaces the popup, whereas the support
 * library's class keeps each added menu and cascades them.
 */
public final class CascadingMenuPopup extends MenuPopup {
	private final Context context;
	private View anchor;
	private final int styleAttr;
	private final int styleRes;
	private final boolean overflowOnly;
	private StandardMenuPopup popup;

	public CascadingMenuPopup(Context context, View anchor, int styleAttr, int styleRes, boolean overflowOnly) {
		this.context = context;
		this.anchor = anchor;
		this.styleAttr = styleAttr;
		this.styleRes = styleRes;
		this.overflowOnly = overflowOnly;
	}

	@Override
	public void setMenuBuilder(MenuBuilder menu) {
		popup = new StandardMenuPopup(context, menu, anchor, styleAttr, styleRes, overflowOnly);
	}

	@Override
	public void show() {
		popup.epicenterBounds = epicenterBounds;
		popup.show();
	}

	@Override
	public void dismiss() {
		popup.dismiss();
	}

	@Override
	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	@Override
	public ListView getListView() {
		return popup.getListView();
	}

	@Override
	public void setAnchorView(View anchor) {
		this.anchor = anchor;
		popup.setAnchorView(anchor);
	}

	@Override
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popup.setOnDismissListener(listener);
	}

	@Override
	public void setForceShowIcon(boolean forceShowIcon) {
		popup.setForceShowIcon(forceShowIcon);
	}

	@Override
	public void setGravity(int gravity) {
		popup.setGravity(gravity);
	}

	@Override
	public void setHorizontalOffset(int x) {
		popup.setHorizontalOffset(x);
	}

	@Override
	public void setVerticalOffset(int y) {
		popup.setVerticalOffset(y);
	}

	@Override
	public void setShowTitle(boolean showTitle) {
		popup.setShowTitle(showTitle);
	}

	@Override
	public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
		popup.onCloseMenu(menu, allMenusAreClosing);
	}

	@Override
	public void setCallback(MenuPresenter.Callback callback) {
		popup.setCallback(callback);
	}

	@Override
	public void updateMenuView(boolean cleared) {
		popup.updateMenuView(cleared);
	}

	@Override
	public boolean flagActionItems() {
		return false;
	}

	@Override
	public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
		return popup.onSubMenuSelected(subMenu);
	}
}
