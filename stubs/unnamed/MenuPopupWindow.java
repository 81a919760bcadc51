// Stands in for the support library's MenuPopupWindow (a ListPopupWindow): a list in a popup
// window below its anchor.
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Unlike the support library's MenuPopupWindow, this does not extend ListPopupWindow; it only
 * wraps a PopupWindow that holds a plain ListView.
 */
public final class MenuPopupWindow {
	public boolean modal;
	/** The list, made when the popup first shows. */
	public ListView listView;
	public AdapterView.OnItemClickListener itemClickListener;
	public View anchorView;
	public int dropDownGravity;
	public Rect epicenterBounds;
	public int horizontalOffset;
	public final PopupWindow popupWindow;
	private final Context context;
	private ListAdapter adapter;
	private int contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int verticalOffset;

	public MenuPopupWindow(Context context, int styleAttr, int styleRes) {
		this.context = context;
		this.popupWindow = new PopupWindow(context, null, styleAttr, styleRes);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	public void setModal() {
		modal = true;
		popupWindow.setFocusable(true);
	}

	public void setInputMethodNotNeeded() {
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
	}

	public void setContentWidth(int width) {
		contentWidth = width;
	}

	public int getVerticalOffset() {
		return verticalOffset;
	}

	public void setVerticalOffset(int offset) {
		verticalOffset = offset;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	/** Shows the popup below the anchor, or moves it there when it is showing. */
	public void show() {
		if (listView == null) {
			listView = new ListView(context);
			listView.setAdapter(adapter);
			popupWindow.setContentView(listView);
		}
		listView.setOnItemClickListener(itemClickListener);
		popupWindow.setEpicenterBounds(epicenterBounds);
		// Unlike ListPopupWindow's show, the list is not measured here to size or limit the
		// popup's height.
		if (popupWindow.isShowing()) {
			popupWindow.update(anchorView, horizontalOffset, verticalOffset, contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			popupWindow.setWidth(contentWidth);
			popupWindow.showAsDropDown(anchorView, horizontalOffset, verticalOffset, dropDownGravity);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
