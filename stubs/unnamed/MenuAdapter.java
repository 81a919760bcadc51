// Stands in for the support library's MenuAdapter: the list of a menu's items in a popup. The
// menu stand-in holds no items, so the list is empty.
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class MenuAdapter extends BaseAdapter {
	/** Whether item icons are shown. */
	public boolean forceShowIcon;

	public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean overflowOnly, int itemLayout) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
