/*
 * Backs a list-style category column of strings with one highlighted row. setItems replaces the
 * strings and the selection together, while setSelectedIndex only moves the highlight. Both call
 * notifyDataSetChanged, so getView repaints every visible row: the selected row gets
 * primary-colored text, a side marker and a gray background, and the rest reset to black on white.
 * Rows are recycled through a ViewHolder stored in each view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briterel.wtsbxw.R;

import java.util.ArrayList;
import java.util.List;

public class SupermarketCategoryAdapter extends BaseAdapter {
    /**
     * The index is not range-checked; a value outside the list simply highlights no row.
     */
    private int selectedIndex = 0;
    private LayoutInflater inflater;
    private Context context;
    private List<String> items = new ArrayList<>();

    public SupermarketCategoryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Returns early for the current index, skipping a redundant refresh.
        if (this.selectedIndex == selectedIndex) return;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setItems(List<String> items, int selectedIndex) {
        // A null or empty list is ignored: the previous items and selection are kept.
        if (items != null && items.size() > 0) {
            this.items.clear();
            // Copies the entries into the adapter's own list, so later changes to the caller's
            // list do not affect it.
            this.items.addAll(items);
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are identified only by position; getItem gives null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its holder attached via setTag; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_supermarket_left, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(items.get(position));
        // Both branches set text color, marker color and label background, so a recycled row never
        // keeps a previous highlight.
        if (selectedIndex == position) {
            holder.label.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.subView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.subView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.label.setTextColor(context.getResources().getColor(R.color.black));
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    /**
     * Caches the label and side-marker views so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView label;
        View subView;

        private ViewHolder(View root) {
            label = root.findViewById(R.id.content);
            subView = root.findViewById(R.id.subView);
        }
    }
}
