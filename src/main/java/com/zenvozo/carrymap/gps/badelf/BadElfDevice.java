package com.zenvozo.carrymap.gps.badelf;

import android.bluetooth.BluetoothDevice;

/**
 * A paired Bad Elf Bluetooth GPS receiver.
 */
public class BadElfDevice {
    private final BluetoothDevice device;

    public BadElfDevice(BluetoothDevice device) {
        this.device = device;
    }
}
