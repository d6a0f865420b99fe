/*
 * Wraps an optional Android BluetoothDevice with an integer id and a paired flag. The name and
 * address are read live from the device when one is present, and otherwise come from fields set to
 * empty strings. createSocket opens an RFCOMM socket to the device's service record for the given
 * UUID.
 */
package com.zenlatix.ghlskippers.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothItem {
    private final BluetoothDevice device;
    private final int id;
    private final boolean paired;

    private String mName;
    private String mAddress;

    /**
     * Items built this way are always marked unpaired.
     */
    public BluetoothItem(int id, BluetoothDevice device) {
        this(id, device, false);
    }

    public BluetoothItem(int id, BluetoothDevice device, boolean paired) {
        this.id = id;
        this.device = device;
        this.paired = paired;

        // The fallback fields are only filled when there is no device, because the getters then
        // read them instead of the device.
        if (device == null) {
            mName = "";
            mAddress = "";
        }
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        if (this.device != null) {
            return this.device.getName();
        } else {
            return mName;
        }
    }

    public String getAddress() {
        if (this.device != null) {
            return this.device.getAddress();
        } else {
            return mAddress;
        }
    }

    public boolean isPaired() {
        return paired;
    }

    /**
     * Works only when a device was supplied, since the call goes straight to it.
     */
    public BluetoothSocket createSocket(UUID uuid) throws IOException {
        return this.device.createRfcommSocketToServiceRecord(uuid);
    }
}
