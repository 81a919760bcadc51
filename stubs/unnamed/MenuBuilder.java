// Stands in for the support library's MenuBuilder: a menu and the presenters showing it. The
// bundled copies read no items from it; this stand-in holds none.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {
	public CharSequence headerTitle;
	private final List<MenuPresenter> presenters = new ArrayList<MenuPresenter>();

	public void addMenuPresenter(MenuPresenter presenter, Context context) {
		presenters.add(presenter);
	}

	public final void close() {
		close(true);
	}

	/** Closes the menu in every presenter; closeAll closes its parent menus too. */
	public final void close(boolean closeAll) {
		for (MenuPresenter presenter : new ArrayList<MenuPresenter>(presenters)) {
			presenter.onCloseMenu(this, closeAll);
		}
	}
}
