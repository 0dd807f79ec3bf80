/*
 * Shows a vertical list of found Bluetooth devices, with a progress bar, a cancel button and a
 * search-again button. Both buttons and the adapter's rows report to the single
 * DevicesAdapter.OnDeviceListener given to setOnDeviceListener. The caller feeds in results with
 * updateData and toggles the progress bar while searching.
 */
package com.cyvotra.gsound.ui.diglog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.torbemex.gsound.R;
import com.cyvotra.gsound.ui.adapter.DevicesAdapter;

import java.util.List;

public class ShowDevicesDialog extends Dialog {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private DevicesAdapter adapter;
    /**
     * Stays null until setOnDeviceListener is called, and button taps are ignored until then.
     */
    private DevicesAdapter.OnDeviceListener onDeviceListener;

    public ShowDevicesDialog(Context context) {
        super(context, R.style.AppDialog);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_device_list);
        // Not cancelable, so touching outside does nothing; back is handled in onKeyDown.
        setCancelable(false);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        adapter = new DevicesAdapter();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeviceListener != null) {
                    onDeviceListener.onCancel();
                }
            }
        });

        findViewById(R.id.buttonReFind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeviceListener != null) {
                    onDeviceListener.onReFind();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back dismisses the dialog directly, because the non-cancelable setting would otherwise
        // stop back from closing it; no listener callback runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnDeviceListener(DevicesAdapter.OnDeviceListener onDeviceListener) {
        this.onDeviceListener = onDeviceListener;
        // The same listener serves the two buttons and the device rows.
        adapter.setOnDeviceListener(onDeviceListener);
    }

    public void setProgressBarVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the bar from the layout instead of leaving blank space.
            progressBar.setVisibility(View.GONE);
        }
    }

    public void updateData(List<BluetoothDevice> bluetoothDevices) {
        // Replaces the adapter's list, then scrolls toward its end so the newest device comes into
        // view.
        adapter.setDataList(bluetoothDevices);
        recyclerView.smoothScrollToPosition(bluetoothDevices.size());
    }
}
