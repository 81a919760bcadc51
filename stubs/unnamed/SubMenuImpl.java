// Stands in for the support library's SupportSubMenu: a submenu of the support library.
package unnamed;

import android.view.SubMenu;

public interface SubMenuImpl extends SubMenu {
}
