/*
 * Callback contract that receives each BluetoothItem as it is added or removed.
 */
package com.zenlatix.ghlskippers.bluetooth;

public interface  BluetoothManagerListener {
    public void deviceAdded (BluetoothItem item);
    public void deviceRemoved (BluetoothItem item);
}
