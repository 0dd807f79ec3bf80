/*
 * Shows a list of Bluetooth devices in a RecyclerView, one row per device with its name and
 * address, and reports a tapped device through OnDeviceListener. setDataList replaces the backing
 * list and redraws all rows. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * hands each device to its holder, which fills the two texts and sets the click handler.
 */
package com.cyvotra.gsound.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbemex.gsound.R;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter {
    private static final String TAG = DevicesAdapter.class.getSimpleName();

    /**
     * Optional; while it is null a tap on a row is dropped.
     */
    private OnDeviceListener onDeviceListener;
    /**
     * The only view type; getItemViewType returns it for every position, so onCreateViewHolder and
     * onBindViewHolder always take their inflate and bind branches.
     */
    private static final int VIEW_TYPE_RECORD_LIST = 1;

    private List<BluetoothDevice> devices = new ArrayList<>();

    public void setOnDeviceListener(OnDeviceListener onDeviceListener) {
        this.onDeviceListener = onDeviceListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == VIEW_TYPE_RECORD_LIST) {
            View view = View.inflate(context, R.layout.item_device_list, null);
            return new DeviceViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_RECORD_LIST) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            deviceViewHolder.setDataToView(devices.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Stores the list it is given rather than a copy and redraws every row; the list must not be
     * null, since getItemCount calls size on it.
     */
    public void setDataList(List<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_RECORD_LIST;
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {

        private TextView deviceNameText;
        private TextView deviceMacText;

        public DeviceViewHolder(View view) {
            super(view);
            deviceNameText = view.findViewById(R.id.deviceNameText);
            deviceMacText = view.findViewById(R.id.deviceMacText);
        }

        public void setDataToView(BluetoothDevice device) {
            // TextUtils.isEmpty is true for both null and an empty name, so an unnamed device
            // shows its address in both text views.
            if (TextUtils.isEmpty(device.getName())) {
                deviceNameText.setText(device.getAddress());
            } else {
                deviceNameText.setText(device.getName());
            }

            deviceMacText.setText(device.getAddress());

            // Set again on every bind, so a recycled row reports the device bound to it now and
            // not one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDeviceListener != null) {
                        onDeviceListener.onSelected(device);
                    }
                }
            });
        }
    }

    public interface OnDeviceListener {
        void onSelected(BluetoothDevice device);

        void onReFind();

        void onCancel();
    }
}
