/*
 * Feeds a list view with parking records, one row per record showing token, vehicle number, a
 * time, payment text and a vehicle-type icon. Rows are recycled through a view holder kept in each
 * row's tag. Each bind routes the row click through ActionClickListener with this adapter and that
 * row's record. mode picks the trailing icon: 1 shows an arrow, any other value a printer.
 */
package com.selriria.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    public final Context context;
    public final int mode;
    /**
     * Callers fill this list directly. The adapter reads it on every bind and keeps no copy.
     */
    public final List<ParkingRecord> items = new ArrayList<>();
    public final ItemClickListener listener;
    public HistoryAdapter(ItemClickListener listener, Context context, int mode) {
        this.listener = listener;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HistoryViewHolder historyViewHolder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against a throwaway FrameLayout with attach set to false gives the row
            // layout params without adding it to a parent.
            view = inflater.inflate(R.layout.history, new FrameLayout(context), false);
            historyViewHolder = new HistoryViewHolder();
            historyViewHolder.barCodeImage = view.findViewById(R.id.imageViewBarCode);
            historyViewHolder.printImage = view.findViewById(R.id.imageViewPrint);
            historyViewHolder.tokenText = view.findViewById(R.id.textViewToken);
            historyViewHolder.vehicleNoText = view.findViewById(R.id.textViewVehicleNo);
            historyViewHolder.outTimeText = view.findViewById(R.id.textViewOutTime);
            historyViewHolder.amountText = view.findViewById(R.id.textViewAmount);
            view.setTag(historyViewHolder);
        } else
            historyViewHolder = (HistoryViewHolder) view.getTag();

        ParkingRecord record = items.get(i);
        historyViewHolder.tokenText.setText(record.token);
        historyViewHolder.vehicleNoText.setText(record.vehicleNo);
        historyViewHolder.outTimeText.setText(record.inTime);
        // Example: advance 50 and paid 120 gives "Advance : ₹50 Total : ₹120". trim drops the
        // trailing space when only the advance is shown, and zero for both gives an empty string.
        historyViewHolder.amountText.setText(((record.advance > 0 ? "Advance : ₹" + record.advance + " " : "") + (record.amountPaid > 0 ? "Total : ₹" + record.amountPaid : "")).trim());

        // Types outside 1 to 5 set no icon, so a recycled row keeps the icon of the record it
        // showed before.
        switch (record.vehicleType) {
            case 1:
                historyViewHolder.barCodeImage.setImageResource(R.drawable.ic_2w);
                break;
            case 2:
                historyViewHolder.barCodeImage.setImageResource(R.drawable.ic_car);
                break;
            case 3:
                historyViewHolder.barCodeImage.setImageResource(R.drawable.ic_taxi);
                break;
            case 4:
                historyViewHolder.barCodeImage.setImageResource(R.drawable.ic_truck);
                break;
            case 5:
                historyViewHolder.barCodeImage.setImageResource(R.drawable.ic_mini_bus);
                break;
        }

        historyViewHolder.printImage.setImageResource(mode == 1 ? R.drawable.ic_arrow_end : R.drawable.ic_printer);
        // A fresh listener is attached on each bind, so a recycled row always reports its current
        // record.
        view.setOnClickListener(new ActionClickListener(HistoryAdapter.this, record));
        return view;
    }

    public interface ItemClickListener {
        public void onItemClick(ParkingRecord record, int position);
    }

    public static class HistoryViewHolder {
        public ImageView barCodeImage, printImage;
        public TextView tokenText, vehicleNoText, outTimeText, amountText;
    }
}
