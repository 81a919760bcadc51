/*
 * A list adapter that shows eight fixed rows, each a vertical pair of a title and a detail line,
 * with the detail shown or hidden by a per-row flag. The constructor fills the row arrays once.
 * getView then either builds a new ItemView or refills a recycled one from the same three arrays.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

public final class MultiLineAdapter extends BaseAdapter {

    private Context context;
    private CharSequence[] labels;
    private CharSequence[] details;
    boolean[] expanded;

    public MultiLineAdapter(Context context) {
        this.context = context;
        loadItems();
    }

    private void loadItems() {
        AppUtils.createImageGetter(main1_activity.appContext.getResources());
        // getCount returns labels.length, so this size sets the row count and all three arrays
        // must stay this long. Only details[0] gets text; every label and the other details stay
        // null and show as empty text.
        int sz = 8;
        labels = new CharSequence[sz];
        details = new CharSequence[sz];

        details[0] = "222\n333\n444";

        expanded = new boolean[sz];
        for (int i = 0; i < expanded.length; ++i)
            expanded[i] = false;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than row data, so callers get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View olderView, ViewGroup parent) {
        ItemView itemView;
        // Recycled views are cast straight to ItemView, so this adapter must only receive views it
        // built itself. Visibility is reset because a recycled row may still carry the previous
        // row's state.
        if (olderView == null) {
            itemView = new ItemView(context, labels[pos], details[pos], expanded[pos]);
        } else {
            itemView = (ItemView) olderView;
            itemView.titleView.setText(labels[pos]);
            itemView.detailView.setText(details[pos]);
            itemView.detailView.setVisibility(expanded[pos] ? View.VISIBLE : View.GONE);
        }
        return itemView;
    }

    final class ItemView extends LinearLayout {
        TextView titleView;
        TextView detailView;

        public ItemView(Context context, CharSequence title, CharSequence detail, boolean expanded) {
            super(context);

            this.setOrientation(VERTICAL);

            titleView = new TextView(context);
            titleView.setText(title);
            // Styles are applied with the adapter's context rather than the constructor argument;
            // in this file both are the same object.
            titleView.setTextAppearance(MultiLineAdapter.this.context, R.style.myTextStyleLargeOffWhite);
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            detailView = new TextView(context);
            detailView.setText(detail);
            detailView.setTextAppearance(MultiLineAdapter.this.context, R.style.myTextStyleMedOffWhite);
            addView(detailView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            // GONE rather than INVISIBLE, so a collapsed row takes only the title's height.
            detailView.setVisibility((expanded ? View.VISIBLE : View.GONE));
        }
    }
}
