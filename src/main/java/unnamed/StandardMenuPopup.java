/*
 * Presents a MenuBuilder as a drop-down list anchored to a view, registering itself with the menu
 * as a presenter. show wires listeners, measures item width once, adds an optional header and
 * shows a MenuPopupWindow. A global-layout listener keeps the popup following its anchor or
 * dismisses it when the anchor is hidden. Dismissal runs onDismiss, which marks the instance
 * dismissed for good and removes the listeners. After that, show throws, so each instance is shown
 * at most once. Submenus open in a new MenuPopupHelper at this popup's offsets.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.welvanix.android.chart57app.R;

final class StandardMenuPopup extends MenuPopup implements View.OnKeyListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, MenuPresenter {
	private static final int ITEM_LAYOUT = R.layout.abc_popup_menu_item_layout;
	View anchorView;
	final MenuPopupWindow popup;
	private final MenuAdapter adapter;
	private final Context context;
	/**
	 * Set only in onDismiss and never cleared, so it makes isShowing false and show throw.
	 */
	private boolean dismissed;
	private int gravity = 0;
	private View initialAnchor;
	private PopupWindow.OnDismissListener dismissListener;
	private MenuPresenter.Callback menuCallback;
	/**
	 * Half the screen width or the dialog-width dimension, whichever is larger. It is passed to
	 * measureContentWidth.
	 */
	private final int minWidth;
	private final MenuBuilder menu;
	private final boolean overflowOnly;
	private int contentWidth;
	/**
	 * Lets show reuse contentWidth. updateMenuView clears it so the next show measures again.
	 */
	private boolean itemsMeasured;
	private boolean showTitle;
	private final int styleAttr;
	private final int styleRes;
	/**
	 * Kept so the layout listener is removed from the same observer it was added to.
	 */
	ViewTreeObserver viewTreeObserver;
	/**
	 * Runs only while the popup is showing and not modal. It re-shows the popup to follow anchor
	 * layout changes, or dismisses when the anchor is null or not shown.
	 */
	final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public final void onGlobalLayout() {
			if (StandardMenuPopup.this.isShowing() && !StandardMenuPopup.this.popup.modal) {
				View view = StandardMenuPopup.this.anchorView;
				if (view == null || !view.isShown()) {
					StandardMenuPopup.this.dismiss();
				} else {
					StandardMenuPopup.this.popup.show();
				}
			}
		}
	};
	private final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
		@Override
		public final void onViewAttachedToWindow(View view) {
		}

		@Override
		public final void onViewDetachedFromWindow(View view) {
			if (StandardMenuPopup.this.viewTreeObserver != null) {
				// A dead observer cannot remove listeners, so the view's current observer is
				// fetched first.
				if (!StandardMenuPopup.this.viewTreeObserver.isAlive()) {
					StandardMenuPopup.this.viewTreeObserver = view.getViewTreeObserver();
				}
				StandardMenuPopup.this.viewTreeObserver.removeGlobalOnLayoutListener(StandardMenuPopup.this.globalLayoutListener);
			}
			// Removes itself, so cleanup on detach runs once.
			view.removeOnAttachStateChangeListener(this);
		}
	};

	public StandardMenuPopup(Context context, MenuBuilder menuBuilder, View anchor, int styleAttr, int styleRes, boolean overflowOnly) {
		this.context = context;
		this.menu = menuBuilder;
		this.overflowOnly = overflowOnly;
		LayoutInflater from = LayoutInflater.from(context);
		this.adapter = new MenuAdapter(menuBuilder, from, this.overflowOnly, ITEM_LAYOUT);
		this.styleAttr = styleAttr;
		this.styleRes = styleRes;
		Resources resources = context.getResources();
		// Example: a 1080-pixel-wide screen gives at least 540.
		this.minWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
		this.initialAnchor = anchor;
		this.popup = new MenuPopupWindow(this.context, this.styleAttr, this.styleRes);
		// Registers this object as a presenter, so the menu calls back into onCloseMenu and
		// updateMenuView.
		menuBuilder.addMenuPresenter(this, context);
	}

	@Override
	public final ListView getListView() {
		return this.popup.listView;
	}

	@Override
	public final void show() {
		// show has three outcomes: it does nothing if already showing, throws if dismissed or
		// unanchored, and otherwise shows the popup.
		boolean shown = true;
		if (isShowing()) {
			// already showing, nothing to do
		} else if (this.dismissed) {
			shown = false;
		} else if (this.initialAnchor != null) {
			this.anchorView = this.initialAnchor;
			this.popup.setOnDismissListener(this);
			this.popup.itemClickListener = this;
			this.popup.setModal();
			View view = this.anchorView;
			// The layout listener is added only when no observer was stored, so it is not added
			// twice.
			boolean firstObserver = this.viewTreeObserver == null;
			this.viewTreeObserver = view.getViewTreeObserver();
			if (firstObserver) {
				this.viewTreeObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
			}
			view.addOnAttachStateChangeListener(this.attachStateListener);
			this.popup.anchorView = view;
			this.popup.dropDownGravity = this.gravity;
			// Measuring the adapter's items is done once and cached in contentWidth.
			if (!this.itemsMeasured) {
				this.contentWidth = measureContentWidth(this.adapter, null, this.context, this.minWidth);
				this.itemsMeasured = true;
			}
			this.popup.setContentWidth(this.contentWidth);
			this.popup.setInputMethodNotNeeded();
			this.popup.epicenterBounds = this.epicenterBounds;
			// popup.listView is read only after this first show; show is called again after
			// setAdapter.
			this.popup.show();
			ListView listView = this.popup.listView;
			listView.setOnKeyListener(this);
			// The header is added only when showTitle is set and menu.headerTitle is non-null. It goes in
			// before setAdapter, as older ListView versions require.
			if (this.showTitle && this.menu.headerTitle != null) {
				FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.abc_popup_menu_header_item_layout, listView, false);
				TextView textView = (TextView) frameLayout.findViewById(android.R.id.title);
				if (textView != null) {
					textView.setText(this.menu.headerTitle);
				}
				frameLayout.setEnabled(false);
				listView.addHeaderView(frameLayout, null, false);
			}
			// setAdapter comes after any header so the header is in place when the list binds its
			// data.
			this.popup.setAdapter(this.adapter);
			this.popup.show();
		} else {
			shown = false;
		}
		// Covers both the dismissed case and the missing-anchor case.
		if (!shown) {
			throw new IllegalStateException("StandardMenuPopup cannot be used without an anchor");
		}
	}

	@Override
	public final void setGravity(int gravity) {
		this.gravity = gravity;
	}

	@Override
	public final void setAnchorView(View view) {
		this.initialAnchor = view;
	}

	@Override
	public final void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		this.dismissListener = onDismissListener;
	}

	/**
	 * The menu is fixed at construction; this call changes nothing.
	 */
	@Override
	public final void setMenuBuilder(MenuBuilder menuBuilder) {
	}

	@Override
	public final void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
		// Close events for other menus are ignored.
		if (menuBuilder != this.menu) {
			return;
		}
		dismiss();
		MenuPresenter.Callback menuPresenterCallback = this.menuCallback;
		if (menuPresenterCallback != null) {
			menuPresenterCallback.onCloseMenu(menuBuilder, allMenusAreClosing);
		}
	}

	@Override
	public final void setCallback(MenuPresenter.Callback menuPresenterCallback) {
		this.menuCallback = menuPresenterCallback;
	}

	/**
	 * Contents changed, so the cached width is marked stale and the list is refreshed.
	 */
	@Override
	public final void updateMenuView(boolean cleared) {
		this.itemsMeasured = false;
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final boolean flagActionItems() {
		return false;
	}

	/**
	 * Returns true only when the submenu has visible items and its helper ends up showing. In that
	 * case the callback also hears onOpenSubMenu.
	 */
	@Override
	public final boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
		if (subMenuBuilder.hasVisibleItems()) {
			MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this.context, subMenuBuilder, this.anchorView, this.overflowOnly, this.styleAttr, this.styleRes);
			menuPopupHelper.setCallback(this.menuCallback);
			menuPopupHelper.setForceShowIcon(MenuPopup.shouldPreserveIconSpacing(subMenuBuilder));
			// The dismiss listener moves to the submenu helper and is cleared here, so this
			// popup's onDismiss does not call it too.
			menuPopupHelper.onDismissListener = this.dismissListener;
			this.dismissListener = null;
			// Closes this menu before the submenu shows.
			this.menu.close(false);
			int horizontalOffset = this.popup.horizontalOffset;
			int verticalOffset = this.popup.getVerticalOffset();
			// With right gravity the submenu's horizontal offset grows by the anchor width.
			if ((Gravity.getAbsoluteGravity(this.gravity, ViewCompat.getLayoutDirection(this.initialAnchor)) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
				// Example: Gravity.END in a left-to-right layout resolves to RIGHT, so offset 0
				// and an anchor 200 pixels wide give 200.
				horizontalOffset += this.initialAnchor.getWidth();
			}
			boolean isShowing;
			// A helper with no anchor does not show, and the method returns false.
			if (menuPopupHelper.isShowing()) {
				isShowing = true;
			} else if (menuPopupHelper.anchorView == null) {
				isShowing = false;
			} else {
				menuPopupHelper.showAt(horizontalOffset, verticalOffset, true, true);
				isShowing = true;
			}
			if (isShowing) {
				MenuPresenter.Callback menuPresenterCallback = this.menuCallback;
				if (menuPresenterCallback != null) {
					menuPresenterCallback.onOpenSubMenu(subMenuBuilder);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Only dismisses a showing popup; the popup then calls onDismiss, which show registered on it.
	 */
	@Override
	public final void dismiss() {
		if (isShowing()) {
			this.popup.dismiss();
		}
	}

	@Override
	public final void setHorizontalOffset(int x) {
		this.popup.horizontalOffset = x;
	}

	@Override
	public final void setForceShowIcon(boolean forceShowIcon) {
		this.adapter.forceShowIcon = forceShowIcon;
	}

	/**
	 * False after dismissal even if the underlying window still reports showing.
	 */
	@Override
	public final boolean isShowing() {
		return !this.dismissed && this.popup.popupWindow.isShowing();
	}

	@Override
	public final void setVerticalOffset(int y) {
		this.popup.setVerticalOffset(y);
	}

	@Override
	public final void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	/**
	 * Called through the dismiss listener that show set, so anchorView is non-null by then.
	 */
	@Override
	public final void onDismiss() {
		this.dismissed = true;
		this.menu.close();
		if (this.viewTreeObserver != null) {
			// The stored observer may be dead, so the anchor's current one is used to remove the
			// listener.
			if (!this.viewTreeObserver.isAlive()) {
				this.viewTreeObserver = this.anchorView.getViewTreeObserver();
			}
			this.viewTreeObserver.removeGlobalOnLayoutListener(this.globalLayoutListener);
			this.viewTreeObserver = null;
		}
		// Removing the attach listener stops the detach cleanup from running later.
		this.anchorView.removeOnAttachStateChangeListener(this.attachStateListener);
		if (this.dismissListener != null) {
			this.dismissListener.onDismiss();
		}
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Releasing the menu key closes the popup and consumes the event.
		if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
			return true;
		}
		return false;
	}
}
