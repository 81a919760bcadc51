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

import com.welvanix.android.chart57app.R;

/**
 * Anchored menu popup, and it is single-use. Once dismissed, isShowing stays false and show
 * throws.
 */
final class StandardMenuPopup extends MenuPopup implements View.OnKeyListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, MenuPresenter {
	private static final int ITEM_LAYOUT = R.layout.abc_popup_menu_item_layout;
	View anchorView;
	final MenuPopupWindow popup;
	private final MenuAdapter adapter;
	private final Context context;
	private boolean dismissed;
	private int gravity = 0;
	private View initialAnchor;
	private PopupWindow.OnDismissListener dismissListener;
	private MenuPresenter.Callback menuCallback;
	private final int minWidth;
	private final MenuBuilder menu;
	private final boolean overflowOnly;
	private int contentWidth;
	private boolean itemsMeasured;
	private boolean showTitle;
	private final int styleAttr;
	private final int styleRes;
	ViewTreeObserver viewTreeObserver;
	final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public final void onGlobalLayout() {
			// This runs on every layout pass. The popup is re-shown to follow the anchor, or
			// dismissed once the anchor is gone or hidden.
			if (StandardMenuPopup.this.isShowing() && !StandardMenuPopup.this.popup.a_12) {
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
				// A dead observer cannot remove listeners, so a live one is fetched from the
				// detaching view first.
				if (!StandardMenuPopup.this.viewTreeObserver.isAlive()) {
					StandardMenuPopup.this.viewTreeObserver = view.getViewTreeObserver();
				}
				StandardMenuPopup.this.viewTreeObserver.removeGlobalOnLayoutListener(StandardMenuPopup.this.globalLayoutListener);
			}
			// One-shot listener that unregisters itself after the first detach.
			view.removeOnAttachStateChangeListener(this);
		}
	};

	public StandardMenuPopup(Context context, MenuBuilder menuBuilder, View view, int i, int i2, boolean z) {
		this.context = context;
		this.menu = menuBuilder;
		this.overflowOnly = z;
		LayoutInflater from = LayoutInflater.from(context);
		this.adapter = new MenuAdapter(menuBuilder, from, this.overflowOnly, ITEM_LAYOUT);
		this.styleAttr = i;
		this.styleRes = i2;
		Resources resources = context.getResources();
		// Takes the larger of half the screen width and the dimen. For example, a 1080px screen
		// with a 320px dimen gives 540.
		this.minWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
		this.initialAnchor = view;
		this.popup = new MenuPopupWindow(this.context, this.styleAttr, this.styleRes);
		menuBuilder.addMenuPresenter(this, context);
	}

	@Override
	public final ListView getListView() {
		return this.popup.a_10;
	}

	@Override
	public final void show() {
		// Does nothing if already showing. Throws IllegalStateException if the popup was dismissed
		// earlier or no anchor is set.
		boolean isShowing = isShowing();
		boolean z = true;
		if (isShowing) {
			// already showing, nothing to do
		} else if (this.dismissed) {
			z = false;
		} else if (this.initialAnchor != null) {
			this.anchorView = this.initialAnchor;
			this.popup.a(this);
			this.popup.a_7 = this;
			this.popup.d();
			View view = this.anchorView;
			// The layout listener is added only when no observer was held yet, so it is never
			// registered twice.
			boolean z2 = this.viewTreeObserver == null;
			this.viewTreeObserver = view.getViewTreeObserver();
			if (z2) {
				this.viewTreeObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
			}
			view.addOnAttachStateChangeListener(this.attachStateListener);
			this.popup.a_6 = view;
			this.popup.c_3 = this.gravity;
			// The width is measured once and cached until updateMenuView clears itemsMeasured.
			if (!this.itemsMeasured) {
				this.contentWidth = measureContentWidth(this.adapter, null, this.context, this.minWidth);
				this.itemsMeasured = true;
			}
			this.popup.b(this.contentWidth);
			this.popup.e();
			this.popup.b_3 = this.epicenterBounds;
			// The popup is shown here before its list view is read, and shown again after the
			// adapter is set.
			this.popup.show();
			ListView listView = this.popup.a_10;
			listView.setOnKeyListener(this);
			// The header is added only when showTitle is set and menu.a_7 is non-null. It goes in
			// before setAdapter, as older ListView versions require.
			if (this.showTitle && this.menu.a_7 != null) {
				FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.abc_popup_menu_header_item_layout, listView, false);
				TextView textView = (TextView) frameLayout.findViewById(android.R.id.title);
				if (textView != null) {
					textView.setText(this.menu.a_7);
				}
				// The header is disabled and not selectable, so clicking it does nothing.
				frameLayout.setEnabled(false);
				listView.addHeaderView(frameLayout, null, false);
			}
			this.popup.setAdapter(this.adapter);
			this.popup.show();
		} else {
			z = false;
		}
		if (!z) {
			throw new IllegalStateException("StandardMenuPopup cannot be used without an anchor");
		}
	}

	@Override
	public final void setGravity(int i) {
		this.gravity = i;
	}

	@Override
	public final void setAnchorView(View view) {
		this.initialAnchor = view;
	}

	@Override
	public final void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		this.dismissListener = onDismissListener;
	}

	@Override
	public final void setMenuBuilder(MenuBuilder menuBuilder) {
	}

	@Override
	public final void onCloseMenu(MenuBuilder menuBuilder, boolean z) {
		// Closes of other menus are ignored. Only this popup's own menu dismisses it, and only
		// that close is forwarded to the callback.
		if (menuBuilder != this.menu) {
			return;
		}
		dismiss();
		MenuPresenter.Callback menuPresenterCallback = this.menuCallback;
		if (menuPresenterCallback != null) {
			menuPresenterCallback.onCloseMenu(menuBuilder, z);
		}
	}

	@Override
	public final void setCallback(MenuPresenter.Callback menuPresenterCallback) {
		this.menuCallback = menuPresenterCallback;
	}

	@Override
	public final void updateMenuView(boolean z) {
		// Forces the width to be remeasured on the next show.
		this.itemsMeasured = false;
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final boolean flagActionItems() {
		return false;
	}

	@Override
	public final boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder) {
		// Returns false without showing anything when the submenu has no visible items.
		if (subMenuBuilder.hasVisibleItems()) {
			MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this.context, subMenuBuilder, this.anchorView, this.overflowOnly, this.styleAttr, this.styleRes);
			menuPopupHelper.setCallback(this.menuCallback);
			menuPopupHelper.setForceShowIcon(MenuPopup.a((MenuBuilder) subMenuBuilder));
			// The dismiss listener moves to the submenu helper, so this popup's own dismissal no
			// longer fires it.
			menuPopupHelper.onDismissListener = this.dismissListener;
			this.dismissListener = null;
			this.menu.a(false);
			int i = this.popup.b_5;
			int verticalOffset = this.popup.a();
			// 7 is Gravity.HORIZONTAL_GRAVITY_MASK and 5 is Gravity.RIGHT. With right gravity the
			// submenu's horizontal offset grows by the anchor width.
			if ((Gravity.getAbsoluteGravity(this.gravity, ViewCompat.getLayoutDirection(this.initialAnchor)) & 7) == 5) {
				i += this.initialAnchor.getWidth();
			}
			boolean isShowing;
			if (menuPopupHelper.isShowing()) {
				isShowing = true;
			} else if (menuPopupHelper.anchorView == null) {
				isShowing = false;
			} else {
				menuPopupHelper.showAt(i, verticalOffset, true, true);
				isShowing = true;
			}
			if (isShowing) {
				MenuPresenter.Callback menuPresenterCallback = this.menuCallback;
				if (menuPresenterCallback != null) {
					menuPresenterCallback.a(subMenuBuilder);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public final void dismiss() {
		if (isShowing()) {
			this.popup.dismiss();
		}
	}

	@Override
	public final void setHorizontalOffset(int i) {
		this.popup.b_5 = i;
	}

	@Override
	public final void setForceShowIcon(boolean z) {
		this.adapter.a = z;
	}

	@Override
	public final boolean isShowing() {
		// Once dismissed, this reports false even if the window still reports showing.
		return !this.dismissed && this.popup.a_21.isShowing();
	}

	@Override
	public final void setVerticalOffset(int i) {
		this.popup.a(i);
	}

	@Override
	public final void setShowTitle(boolean z) {
		this.showTitle = z;
	}

	@Override
	public final void onDismiss() {
		// The dismissed flag is permanent, so any later show throws.
		this.dismissed = true;
		this.menu.close();
		if (this.viewTreeObserver != null) {
			if (!this.viewTreeObserver.isAlive()) {
				// Same as the detach listener: a dead observer is swapped for a live one before
				// removing.
				this.viewTreeObserver = this.anchorView.getViewTreeObserver();
			}
			this.viewTreeObserver.removeGlobalOnLayoutListener(this.globalLayoutListener);
			this.viewTreeObserver = null;
		}
		this.anchorView.removeOnAttachStateChangeListener(this.attachStateListener);
		if (this.dismissListener != null) {
			this.dismissListener.onDismiss();
		}
	}

	@Override
	public final boolean onKey(View view, int i, KeyEvent keyEvent) {
		// Action 1 is KeyEvent.ACTION_UP and key 82 is KEYCODE_MENU. Releasing the menu key closes
		// the popup and consumes the event.
		if (keyEvent.getAction() == 1 && i == 82) {
			dismiss();
			return true;
		}
		return false;
	}
}
