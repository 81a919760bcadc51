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

public final class MenuPopupWindow {
	/** Modal: the popup takes focus. */
	public boolean a_12;
	/** The list, made when the popup first shows. */
	public ListView a_10;
	public AdapterView.OnItemClickListener a_7;
	/** The anchor. */
	public View a_6;
	/** Drop-down gravity. */
	public int c_3;
	/** Epicenter bounds. */
	public Rect b_3;
	/** Horizontal offset. */
	public int b_5;
	public final PopupWindow a_21;
	private final Context context;
	private ListAdapter adapter;
	private int contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int verticalOffset;

	public MenuPopupWindow(Context context, int styleAttr, int styleRes) {
		this.context = context;
		this.a_21 = new PopupWindow(context, null, styleAttr, styleRes);
	}

	public void a(PopupWindow.OnDismissListener listener) {
		a_21.setOnDismissListener(listener);
	}

	/** Makes the popup modal. */
	public void d() {
		a_12 = true;
		a_21.setFocusable(true);
	}

	/** The popup needs no input method. */
	public void e() {
		a_21.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
	}

	/** Sets the content width. */
	public void b(int width) {
		contentWidth = width;
	}

	/** The vertical offset. */
	public int a() {
		return verticalOffset;
	}

	public void a(int offset) {
		verticalOffset = offset;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (a_10 != null) {
			a_10.setAdapter(adapter);
		}
	}

	/** Shows the popup below the anchor, or moves it there when it is showing. */
	public void show() {
		if (a_10 == null) {
			a_10 = new ListView(context);
			a_10.setAdapter(adapter);
			a_21.setContentView(a_10);
		}
		a_10.setOnItemClickListener(a_7);
		a_21.setEpicenterBounds(b_3);
		if (a_21.isShowing()) {
			a_21.update(a_6, b_5, verticalOffset, contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			a_21.setWidth(contentWidth);
			a_21.showAsDropDown(a_6, b_5, verticalOffset, c_3);
		}
	}

	public void dismiss() {
		a_21.dismiss();
	}
}
