// Stands in for the support library's MenuPresenter: shows a menu.
package unnamed;

public interface MenuPresenter {
	void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

	void setCallback(Callback callback);

	void updateMenuView(boolean cleared);

	boolean flagActionItems();

	boolean onSubMenuSelected(SubMenuBuilder subMenu);

	interface Callback {
		void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

		/** A submenu opens; returns whether the callback handled it. */
		boolean onOpenSubMenu(MenuBuilder subMenu);
	}
}
