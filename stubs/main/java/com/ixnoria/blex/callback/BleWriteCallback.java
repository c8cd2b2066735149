// Stand-in for the BLE library's write callback (library not served); the app passes none.
package com.ixnoria.blex.callback;

import com.ixnoria.blex.model.BleDevice;

public abstract class BleWriteCallback<T extends BleDevice> {
}
