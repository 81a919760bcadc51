// Stands in for the support library's SubMenuBuilder: a submenu. It holds no items.
package unnamed;

public final class SubMenuBuilder extends MenuBuilder {
	/**
	 * Always false, unlike the support library, which checks the submenu's items.
	 */
	public boolean hasVisibleItems() {
		return false;
	}
}
