/*
 * Adapter for per-location parking rows. Callers fill the public items list, and getView inflates
 * or recycles a row, caches its seventeen TextViews in a LocationViewHolder and fills them from
 * one LocationItem. Several shown figures are derived rather than stored: available is capacity
 * minus parked, 2W and 4W entries are parked plus exited, OW parked is entries minus exits, and
 * the OW total is the 2W total plus the 4W total.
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

public class LocationListAdapter extends BaseAdapter {

    public final List<LocationItem> items;
    public final Context context;

    public LocationListAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder;

        // With no recycled row, the row is inflated and all its views are looked up once into a
        // holder stored as the tag; recycled rows take the holder back from the tag.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_location,
                    new FrameLayout(context), false);
            holder = new LocationViewHolder();
            holder.locationName = convertView.findViewById(R.id.textViewLocationName);
            holder.capacity2W = convertView.findViewById(R.id.textView2W);
            holder.capacity4W = convertView.findViewById(R.id.textView4W);
            holder.totalCapacity2W = convertView.findViewById(R.id.textView2WTC);
            holder.totalCapacity4W = convertView.findViewById(R.id.textView4WTC);
            holder.totalCapacityOW = convertView.findViewById(R.id.textViewOWTC);
            holder.available2W = convertView.findViewById(R.id.textViewAvailable2W);
            holder.available4W = convertView.findViewById(R.id.textViewAvailable4W);
            holder.entry2W = convertView.findViewById(R.id.textViewEntry2W);
            holder.entry4W = convertView.findViewById(R.id.textViewEntry4W);
            holder.entryOW = convertView.findViewById(R.id.textViewEntryOW);
            holder.exit2W = convertView.findViewById(R.id.textViewExit2W);
            holder.exit4W = convertView.findViewById(R.id.textViewExit4W);
            holder.exitOW = convertView.findViewById(R.id.textViewExitOW);
            holder.parked2W = convertView.findViewById(R.id.textViewParked2W);
            holder.parked4W = convertView.findViewById(R.id.textViewParked4W);
            holder.parkedOW = convertView.findViewById(R.id.textViewParkedOW);
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }

        final LocationItem item = items.get(position);
        holder.locationName.setText(item.locationName);
        // Capacity lines show the label resource followed by the count, and Locale.UK keeps the
        // digit formatting independent of the device locale.
        holder.capacity2W.setText(String.format(Locale.UK, "%s %d", context.getString(R.string._2w_capacity), item.capacity2W));
        holder.capacity4W.setText(String.format(Locale.UK, "%s %d", context.getString(R.string._4w_capacity), item.capacity4W));
        // The totalCapacity values are printed with the rupee sign; the OW line adds the 2W and 4W
        // values, so 300 and 500 show "₹ 800" after the label.
        holder.totalCapacity2W.setText(String.format(Locale.UK, "%s \u20B9 %d", context.getString(R.string.total_capacity),
                item.totalCapacity2W));
        holder.totalCapacity4W.setText(String.format(Locale.UK, "%s \u20B9 %d", context.getString(R.string.total_capacity),
                item.totalCapacity4W));
        holder.totalCapacityOW.setText(String.format(Locale.UK, "%s \u20B9 %d", context.getString(R.string.total_capacity),
                (item.totalCapacity2W + item.totalCapacity4W)));
        // Available is capacity minus currently parked, so capacity 50 with 12 parked shows 38;
        // nothing clamps it, so more parked than capacity shows a negative number.
        holder.available2W.setText(String.valueOf(item.capacity2W - item.parked2W));
        holder.available4W.setText(String.valueOf(item.capacity4W - item.parked4W));
        // 2W and 4W entries are rebuilt as parked plus exited, so 12 parked and 30 exited show 42,
        // while OW uses its stored entryOW.
        holder.entry2W.setText(String.valueOf(item.parked2W + item.exit2W));
        holder.entry4W.setText(String.valueOf(item.parked4W + item.exit4W));
        holder.entryOW.setText(String.valueOf(item.entryOW));
        holder.exit2W.setText(String.valueOf(item.exit2W));
        holder.exit4W.setText(String.valueOf(item.exit4W));
        holder.exitOW.setText(String.valueOf(item.exitOW));
        holder.parked2W.setText(String.valueOf(item.parked2W));
        holder.parked4W.setText(String.valueOf(item.parked4W));
        // OW parked is derived the other way, as entries minus exits, so 20 in and 15 out shows 5.
        holder.parkedOW.setText(String.valueOf((item.entryOW - item.exitOW)));

        return convertView;
    }

    /**
     * Keeps a row's seventeen TextViews so recycled rows skip findViewById.
     */
    public static class LocationViewHolder {
        public TextView locationName;
        public TextView capacity2W;
        public TextView totalCapacity2W;
        public TextView capacity4W;
        public TextView totalCapacity4W;
        public TextView totalCapacityOW;
        public TextView available2W;
        public TextView available4W;
        public TextView entry2W;
        public TextView entry4W;
        public TextView entryOW;
        public TextView exit2W;
        public TextView exit4W;
        public TextView exitOW;
        public TextView parked2W;
        public TextView parked4W;
        public TextView parkedOW;
    }
}
