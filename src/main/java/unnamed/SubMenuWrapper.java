/*
 * Adapts a SupportSubMenu to the framework SubMenu interface by casting the inherited value field
 * and forwarding each call to it. Header and icon setters return this wrapper rather than the
 * delegate's result, so chained calls stay on the wrapper.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.internal.view.SupportSubMenu;

final class SubMenuWrapper extends MenuWrapper implements SubMenu {

    SubMenuWrapper(Context context, SupportSubMenu subMenu) {
        super(context, subMenu);
    }

    @Override
    public final void clearHeader() {
        ((SupportSubMenu)value).clearHeader();
    }

    @Override
    public final MenuItem getItem() {
        // The delegate's item goes through the inherited wrap method instead of being returned
        // directly.
        return wrap(((SupportSubMenu)value).getItem());
    }

    @Override
    public final SubMenu setHeaderIcon(int resId) {
        ((SupportSubMenu)value).setHeaderIcon(resId);
        return this;
    }

    @Override
    public final SubMenu setHeaderIcon(Drawable icon) {
        ((SupportSubMenu)value).setHeaderIcon(icon);
        return this;
    }

    @Override
    public final SubMenu setHeaderTitle(int titleRes) {
        ((SupportSubMenu)value).setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public final SubMenu setHeaderTitle(CharSequence title) {
        ((SupportSubMenu)value).setHeaderTitle(title);
        return this;
    }

    @Override
    public final SubMenu setHeaderView(View view) {
        ((SupportSubMenu)value).setHeaderView(view);
        return this;
    }

    @Override
    public final SubMenu setIcon(int iconRes) {
        ((SupportSubMenu)value).setIcon(iconRes);
        return this;
    }

    @Override
    public final SubMenu setIcon(Drawable icon) {
        ((SupportSubMenu)value).setIcon(icon);
        return this;
    }
}
