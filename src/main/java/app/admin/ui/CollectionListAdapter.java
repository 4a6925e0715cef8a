/*
 * Backs a list of collection records. Callers fill the public items list, and getView builds or
 * recycles one row per position. It caches the row's TextViews in a holder and writes each
 * record's name, location, dates, entry and exit amounts and their sum into them. The adapter
 * never calls notifyDataSetChanged itself.
 */
package app.admin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selriria.parking.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CollectionListAdapter extends BaseAdapter {

    /**
     * Row data in display order; getView, getItem and getCount all read it directly by position.
     */
    public final List<CollectionItem> items;
    public final Context context;

    public CollectionListAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionItemViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up once; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against a throwaway FrameLayout with attachToRoot false resolves the row's
            // layout params without adding it to any parent.
            convertView = inflater.inflate(R.layout.adapter_collection,
                    new FrameLayout(context), false);
            holder = new CollectionItemViewHolder();
            holder.name = convertView.findViewById(R.id.textViewName);
            holder.total = convertView.findViewById(R.id.textViewTotal);
            holder.location = convertView.findViewById(R.id.textViewLocation);
            holder.entryDate = convertView.findViewById(R.id.textViewEntryDate);
            holder.entryAmount = convertView.findViewById(R.id.textViewEntryAmount);
            holder.exitDate = convertView.findViewById(R.id.textViewExitDate);
            holder.exitAmount = convertView.findViewById(R.id.textViewExitAmount);
            convertView.setTag(holder);
        } else {
            holder = (CollectionItemViewHolder) convertView.getTag();
        }

        final CollectionItem item = items.get(position);
        // toUpperCase() without an argument uses the device's default locale.
        holder.name.setText(item.name.toUpperCase());
        holder.location.setText(item.location);

        // The total is the entry plus the exit amount, so entryAmount 40 and exitAmount 60 show
        // the total label followed by ": ₹ 100"; %d needs integral amounts or String.format
        // throws.
        holder.total.setText(String.format(Locale.UK,"%s : \u20B9 %d",
                context.getString(R.string.total), (item.entryAmount + item.exitAmount)));

        holder.entryAmount.setText(String.format(Locale.UK, "\u20B9 %d", item.entryAmount));
        holder.exitAmount.setText(String.format(Locale.UK, "\u20B9 %d", item.exitAmount));
        holder.entryDate.setText(item.entryDate); holder.exitDate.setText(item.exitDate);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Keeps a row's TextViews so recycled rows skip findViewById.
     */
    public static class CollectionItemViewHolder {
        public TextView location, name, total;
        public TextView entryDate, entryAmount;
        public TextView exitDate, exitAmount;
    }
}
