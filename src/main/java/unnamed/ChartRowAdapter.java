/*
 * Draws the rows of the folder browser's list from the browser's own entries list, reusing row
 * views through a RowHolder stored as each view's tag. Each row is a real entry, a blank row past
 * the end, or a single "[ no files ]" placeholder. Tapping a row's name or icon moves the
 * highlight to it and records its index as the browser's selection.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.util.List;

final class ChartRowAdapter
    extends ChartFolderBrowser.ItemAdapter<ChartFolderBrowser.FileEntry> {

    final ChartFolderBrowser browser;

    @Override
    public final View getView(final int position, final View convertView,
        final ViewGroup parent) {
        // addListeners is true only for newly inflated views, so each row view gets its listeners
        // once. Recycled views keep theirs, and those read h.position when clicked.
        View v = convertView; ChartFolderBrowser.RowHolder h; boolean addListeners = false;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) main1_activity.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_listvw_row, parent, false);
            h = browser.new RowHolder();
            h.icon = (ImageView)v.findViewById(R.id.imgIconROW);
            h.nameView = (TextView)v.findViewById(R.id.textviewROW1_COL1);
            h.sizeView = (TextView)v.findViewById(R.id.textviewROW1_COL2);
            v.setTag(h); addListeners = true;
        } else {
            h = (ChartFolderBrowser.RowHolder)v.getTag();
        }
        // Counts the browser's list, not the adapter's; x is then reused to hold the row colour.
        int x = this.browser.entries.size();
        if (x > 0) {
            if (position >= x) {
                    // row past the end of the list: shown empty; its listeners ignore clicks
                h.icon.setImageResource(R.drawable.button_blank);
                h.nameView.setText(""); h.sizeView.setText("");
                h.position = -1;
                h.nameView.setBackgroundColor(browser.normalColor);
                ((View)h.icon.getParent()).setBackgroundColor(browser.normalColor);
                h.icon.setBackgroundColor(browser.normalColor);
            } else {
                ChartFolderBrowser.FileEntry de = this.browser.entries.get(position);
                h.nameView.setText(de.name);
                h.sizeView.setText(de.sizeText);
                h.position = position;
                // The current chart folder gets the data-folder icon, other folders the blue
                // folder icon, and files a blank icon.
                if (de.isDirectory) {
                    h.icon.setImageResource(!de.current ?
                        R.drawable.button_folder_blue :
                        R.drawable.button_folder_data);
                } else {
                    h.icon.setImageResource(R.drawable.button_blank);
                }
                // The highlight is decided by selectedIndex each time a row is drawn, so recycled
                // views never keep a stale highlight and clearSelection takes effect on the next
                // redraw.
                x = this.browser.selectedIndex == position ?
                    browser.highlightColor : browser.normalColor;
                h.nameView.setBackgroundColor(x);
                ((View)h.icon.getParent()).setBackgroundColor(x);
                h.icon.setBackgroundColor(x);
            }
        } else {
            // An empty folder still gets one row because getCount's minimum is 1. Its position of
            // -1 makes taps on it do nothing.
            h.nameView.setText("[ no files ]");
            h.sizeView.setText("");
            h.icon.setImageResource(R.drawable.button_blank);
            h.position = -1;
            h.nameView.setBackgroundColor(browser.normalColor);
            ((View)h.icon.getParent()).setBackgroundColor(browser.normalColor);
            h.icon.setBackgroundColor(browser.normalColor);
        }
        if (addListeners) {
              // Resets the previously highlighted views held in selectedHolder, stores this row's
              // views there, and highlights the name, the icon and the icon's parent. The icon
              // listener below does the same, so tapping either part selects the row.
              h.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (h.position != -1) {
                        final TextView tv = h.nameView;
                        final ImageView im = h.icon;
                        // The index comes from h.position at click time, so a recycled view
                        // selects the entry it currently shows.
                        browser.selectedIndex = h.position;
                        if (browser.selectedHolder.nameView != null) {
                                browser.selectedHolder.nameView.setBackgroundColor(browser.normalColor);
                        }
                        browser.selectedHolder.nameView = tv;
                        if (browser.selectedHolder.icon != null) {
                            browser.selectedHolder.icon.setBackgroundColor(browser.normalColor);
                            ((View)browser.selectedHolder.icon.getParent())
                                .setBackgroundColor(browser.normalColor);
                        }
                        browser.selectedHolder.icon = im;
                        tv.setBackgroundColor(browser.highlightColor);
                        ((View)im.getParent()).setBackgroundColor(browser.highlightColor);
                        im.setBackgroundColor(browser.highlightColor);
                    }
                }
            }); h.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (h.position != -1) {
                        final TextView tv = h.nameView;
                        final ImageView im = h.icon;
                        browser.selectedIndex = h.position;
                        if (browser.selectedHolder.nameView != null) {
                            browser.selectedHolder.nameView.setBackgroundColor(browser.normalColor);
                        }
                        browser.selectedHolder.nameView = tv;
                        if (browser.selectedHolder.icon != null) {
                            browser.selectedHolder.icon.setBackgroundColor(browser.normalColor);
                            ((View)browser.selectedHolder.icon.
                                getParent()).setBackgroundColor(browser.normalColor);
                        }
                        browser.selectedHolder.icon = im;
                        tv.setBackgroundColor(browser.highlightColor);
                        ((View)im.getParent()).setBackgroundColor(browser.highlightColor);
                        im.setBackgroundColor(browser.highlightColor);
                    }
                }
            });
        }
        return v;
    }
    ChartRowAdapter(ChartFolderBrowser lcab, final Context context,
        final List<ChartFolderBrowser.FileEntry> items) {
        // ItemAdapter is an inner class of ChartFolderBrowser, so its constructor needs the
        // enclosing instance, supplied by the qualified lcab.super call.
        lcab.super(context, items);
        this.browser = lcab;
    }
}
