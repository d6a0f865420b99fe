/*
 * Lists Bluetooth devices. Each device is wrapped together with an "active" flag that controls how
 * its row looks. Callers fill the list through add or setDataSet. Binding shows a paired icon for
 * bonded devices, an active icon, the name (with a placeholder when it is null) and the address.
 * Everything in a row is tinted dark when the device is active and with the disabled colour
 * otherwise. A tap reports the position and the wrapper to the listener.
 */
package com.zenlatix.ghlskippers.adapters;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.ghlskippers.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    /**
     * Always the listitem_bluetooth layout; viewType is ignored when inflating.
     */
    private final int mItemLayoutID;

    /**
     * A non-static inner class, so each wrapper also holds a reference to its adapter. Its fields
     * are public and mutable.
     */
    public class DisplayDevice {
        public BluetoothDevice mBluetoothDevice;
        public boolean mIsActive;

        DisplayDevice(BluetoothDevice bluetoothDevice, boolean isActive) {
            mBluetoothDevice = bluetoothDevice;
            mIsActive = isActive;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mImgPaired;
        private final ImageView mImgActive;
        private final TextView mTxtDevName;
        private final TextView mTxtDevAddress;

        public ViewHolder(View v) {
            super(v);
            mImgPaired = v.findViewById(R.id.img_paired);
            mImgActive = v.findViewById(R.id.img_active);
            mTxtDevName = v.findViewById(R.id.textViewDevName);
            mTxtDevAddress = v.findViewById(R.id.textViewDevAddress);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, DisplayDevice device);
    }

    private final OnItemClickListener mListener;
    private List<DisplayDevice> mDataSet;

    public DeviceAdapter(OnItemClickListener myListener) {
        super();
        mDataSet = new ArrayList<>();
        mItemLayoutID = R.layout.listitem_bluetooth;
        mListener = myListener;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutID, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, int position) {

        // The reported index is the holder's current adapter position. The device is looked up
        // with the position this bind was called with.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemClicked(holder.getAdapterPosition(), mDataSet.get(position));
            }
        });

        DisplayDevice device = mDataSet.get(position);
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or not
        // the device is bonded.
        holder.mImgPaired.setVisibility(device.mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED ? View.VISIBLE : View.INVISIBLE);
        holder.mImgActive.setVisibility(device.mIsActive ? View.VISIBLE : View.INVISIBLE);

        // getName() can return null, for example when no name is available; "<Unknown>" is shown
        // instead.
        holder.mTxtDevName.setText(device.mBluetoothDevice.getName() == null ? "<Unknown>" : device.mBluetoothDevice.getName());
        holder.mTxtDevAddress.setText(device.mBluetoothDevice.getAddress());

        // One colour is chosen per row, from the active flag, and applied to both icons and both
        // texts.
        int color = holder.itemView.getContext().getResources().getColor(device.mIsActive ? R.color.amrBlack : R.color.iconColorDisabled);
        tint(holder.mImgActive, color);
        tint(holder.mImgPaired, color);
        holder.mTxtDevName.setTextColor(color);
        holder.mTxtDevAddress.setTextColor(color);
    }

    private void tint(ImageView v, int color) {
        v.setColorFilter(color);
    }


    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public DisplayDevice getItem(int position) {
        return mDataSet.get(position);
    }

    public List<DisplayDevice> getDataSet() {
        return mDataSet;
    }

    public void setDataSet(List<DisplayDevice> myDataSet) {
        mDataSet = myDataSet;
    }

    /**
     * Defaults the new entry to inactive.
     */
    public void add(BluetoothDevice device) {
        this.add(device, false);
    }

    /**
     * Appends only. The adapter is not notified, so callers must notify it themselves for the list
     * to redraw.
     */
    public void add(BluetoothDevice device, boolean active) {
        mDataSet.add(new DisplayDevice(device, active));
    }

    @Override
    public long getItemId(int position) {
        // DisplayDevice does not override hashCode, so this is the identity hash of each wrapper.
        // Wrapping the same BluetoothDevice twice therefore gives two different ids.
        return getItem(position).hashCode();
    }
}
