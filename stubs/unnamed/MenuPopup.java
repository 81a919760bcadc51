// Stands in for the support library's MenuPopup: a menu shown in a popup.
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public abstract class MenuPopup implements MenuPresenter, AdapterView.OnItemClickListener {
	/** Where the popup's show animation starts from, or null. */
	public Rect epicenterBounds;

	public abstract void show();

	public abstract void dismiss();

	public abstract boolean isShowing();

	public abstract ListView getListView();

	public abstract void setMenuBuilder(MenuBuilder menu);

	public abstract void setAnchorView(View anchor);

	public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

	public abstract void setForceShowIcon(boolean forceShowIcon);

	public abstract void setGravity(int gravity);

	public abstract void setHorizontalOffset(int x);

	public abstract void setVerticalOffset(int y);

	public abstract void setShowTitle(boolean showTitle);

	/** Item clicks run the item's action in the menu; the menu stand-in holds no items. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/** Whether icon space is kept for the menu's items: only when one has an icon; it holds none. */
	public static boolean shouldPreserveIconSpacing(MenuBuilder menu) {
		return false;
	}

	/** The widest item's width, at most maxWidth. */
	public static int measureContentWidth(ListAdapter adapter, ViewGroup parent, Context context, int maxWidth) {
		ViewGroup measureParent = parent != null ? parent : new FrameLayout(context);
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int width = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, measureParent);
			item.measure(spec, spec);
			width = Math.max(width, item.getMeasuredWidth());
			if (width >= maxWidth) {
				return maxWidth;
			}
		}
		return width;
	}
}
