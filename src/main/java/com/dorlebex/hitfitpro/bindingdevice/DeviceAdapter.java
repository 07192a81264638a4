/*
 * Binds a list of scanned BluetoothDevice objects to rows inflated from item_bind_device, one row
 * per list entry. The list is held by reference, not copied, so item count and binding follow
 * whatever the caller's list holds when the RecyclerView asks.
 */
package com.dorlebex.hitfitpro.bindingdevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;

import java.util.List;

/**
 * Rows of the bands found by a scan (name and address). A tap on a row reports the row's
 * position in the device list, whatever header the list view shows above it.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private final List<BluetoothDevice> devices;
    /**
     * May stay null; it is read at tap time, not bind time, so a listener set after rows were
     * bound still gets their taps, and with none set a tap does nothing.
     */
    private ItemClickListener itemClickListener;

    public DeviceAdapter(Context context, List<BluetoothDevice> devices) {
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row its layout params.
        return new DeviceHolder(inflater.inflate(R.layout.item_bind_device, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, final int position) {
        // The adapter position is used directly as the index into devices, so row i always shows
        // devices.get(i).
        BluetoothDevice device = devices.get(position);
        holder.tvName.setText(device.getName());
        holder.tvAddress.setText(device.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the position this row was bound with, which is the index into
                    // devices at bind time.
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;

        DeviceHolder(View itemView) {
            super(itemView);
            // Both ids come from item_bind_device; the holder looks them up once so binding does
            // not search the view tree again.
            tvName = itemView.findViewById(R.id.tv_deviceName);
            tvAddress = itemView.findViewById(R.id.tv_deviceAddress);
        }
    }
}
