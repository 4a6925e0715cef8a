/*
 * Feeds a list view with one row per attached USB device, taken from the list given to the
 * constructor and read anew on each call. Rows come from the bt layout and are reused through a
 * ViewHolder kept as the view's tag. Each row shows a numbered label, the device name and its
 * numeric id, and its click handler receives this adapter and the row's device.
 */
package com.selriria.parking;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ActionClickListener;

import java.util.List;
import java.util.Locale;

/**
 * Adapter listing attached USB devices.
 */
public class UsbDeviceAdapter extends BaseAdapter {
    public final DeviceClickListener listener;
    public final List<UsbDevice> devices;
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
        // Every row reports id 0, so the list view cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new FrameLayout is passed as the parent only so that the row's layout parameters
            // are resolved; the row is not attached to it.
            FrameLayout layout = new FrameLayout(context);
            view = inflater.inflate(R.layout.bt,layout,false);
            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.imageView);
            holder.nameText = view.findViewById(R.id.textViewName);
            holder.addressText = view.findViewById(R.id.textViewAddress);
            holder.statusText = view.findViewById(R.id.textViewStatus);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        UsbDevice device = devices.get(index);
        holder.icon.setImageResource(R.drawable.usb);
        // Numbering starts at 1: the device at index 0 shows as "Device 1".
        holder.nameText.setText(String.format(Locale.UK, "Device %d", index + 1));
        holder.addressText.setText(device.getDeviceName());
        holder.statusText.setText(String.valueOf(device.getDeviceId()));
        // A new listener is set on every bind, so a reused row never keeps the previous device.
        view.setOnClickListener(new ActionClickListener(this,device));
        return view;
    }

    public UsbDeviceAdapter(List<UsbDevice> devices, Context context, DeviceClickListener listener) {
        this.listener = listener;
        this.devices = devices;
        this.context = context;
    }

    public interface DeviceClickListener {
    }

    public static class ViewHolder{
        public ImageView icon;
        public TextView nameText,addressText,statusText;
    }
}
