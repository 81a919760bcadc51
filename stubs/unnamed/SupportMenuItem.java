// Stands in for the support library's SupportMenuItem: a menu item with the support library's
// action provider, description and tooltip setters.
package unnamed;

import android.view.MenuItem;

public interface SupportMenuItem extends MenuItem {
	SupportMenuItem setSupportActionProvider(SupportActionProvider provider);

	SupportActionProvider getSupportActionProvider();

	SupportMenuItem setSupportContentDescription(CharSequence description);

	SupportMenuItem setSupportTooltipText(CharSequence tooltipText);
}
