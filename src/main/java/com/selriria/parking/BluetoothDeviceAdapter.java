/*
 * Turns a list of DeviceInfo entries into rows of the bt layout. Each row shows two of the
 * device's text fields and a status line: Paired in green when the secure flag is set, Not Paired
 * in red otherwise. The devices list starts empty in the constructor, and getCount, getItem and
 * getView read it directly, so rows show whatever the list holds at draw time. Rows are recycled
 * through a ViewHolder kept in the view's tag. Every bind attaches a new click listener that
 * carries that row's DeviceInfo.
 */
package com.selriria.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.ActionClickListener;
import app.ui.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

    public final DeviceSelectListener listener;
    public final List<DeviceInfo> devices;
    public final Context context;

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public BluetoothDeviceAdapter(Context context, DeviceSelectListener deviceSelectListener) {
        listener = deviceSelectListener;
        devices = new ArrayList<>();
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing a throwaway FrameLayout with attachToRoot false lets the row's layout
            // parameters resolve without adding the row to any parent; the adapter view adds it
            // later.
            convertView = inflater.inflate(R.layout.bt, new FrameLayout(context), false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.textViewName);
            viewHolder.addressView = convertView.findViewById(R.id.textViewAddress);
            viewHolder.statusView = convertView.findViewById(R.id.textViewStatus);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row always has its holder in the tag, because the holder was stored there
            // when the row was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DeviceInfo device = devices.get(position);
        viewHolder.nameView.setText(device.address);
        viewHolder.addressView.setText(device.name);
        viewHolder.statusView.setText(device.secure ? "Paired" : "Not Paired");
        viewHolder.statusView.setTextColor(ContextCompat.getColor(context,device.secure ? R.color.green : R.color.red));

        // The listener is replaced on each bind, so a recycled row never keeps the device of its
        // previous position.
        convertView.setOnClickListener(new ActionClickListener(this, device));

        return convertView;
    }

    public class ViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView statusView;
    }


    public interface DeviceSelectListener {


    }

}
