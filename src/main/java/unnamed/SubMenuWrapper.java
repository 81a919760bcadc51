package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

final class SubMenuWrapper extends MenuWrapper implements SubMenu {

    SubMenuWrapper(Context context, SubMenuImpl subMenuImpl) {
        super(context, subMenuImpl);
    }

    @Override
    public final void clearHeader() {
        ((SubMenuImpl)value).clearHeader();
    }

    @Override
    public final MenuItem getItem() {
        return wrap(((SubMenuImpl)value).getItem());
    }

    @Override
    public final SubMenu setHeaderIcon(int resId) {
        ((SubMenuImpl)value).setHeaderIcon(resId);
        return this;
    }

    @Override
    public final SubMenu setHeaderIcon(Drawable icon) {
        ((SubMenuImpl)value).setHeaderIcon(icon);
        return this;
    }

    @Override
    public final SubMenu setHeaderTitle(int titleRes) {
        ((SubMenuImpl)value).setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public final SubMenu setHeaderTitle(CharSequence title) {
        ((SubMenuImpl)value).setHeaderTitle(title);
        return this;
    }

    @Override
    public final SubMenu setHeaderView(View view) {
        ((SubMenuImpl)value).setHeaderView(view);
        return this;
    }

    @Override
    public final SubMenu setIcon(int iconRes) {
        ((SubMenuImpl)value).setIcon(iconRes);
        return this;
    }

    @Override
    public final SubMenu setIcon(Drawable icon) {
        ((SubMenuImpl)value).setIcon(icon);
        return this;
    }
}
