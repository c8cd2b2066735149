/*
 * Holds one text chunk together with the id, index, size and state fields inherited from
 * BasePackageEvent. The encoder uses the four-argument constructor, which sets state to ONGOING,
 * and then sets the final state itself.
 */
package com.zenvivik.protocol.event.text;

import com.zenvivik.protocol.base.BasePackageEvent;
import com.zenvivik.protocol.base.PackageState;

public class TextPackageEvent extends BasePackageEvent {

    // 当前包的文本信息字节
    private byte[] textBytes;

    public TextPackageEvent(int id, int index, int size, byte[] textBytes) {
        this(id, index, size, PackageState.ONGOING, textBytes);
    }

    public TextPackageEvent(int id, int index, int size, PackageState state, byte[] textBytes) {
        this.id = id;
        this.index = index;
        this.size = size;
        this.state = state;
        // The array is kept as passed in, not copied.
        this.textBytes = textBytes;
    }

    public byte[] getTextBytes() {
        return textBytes;
    }

    public void setTextBytes(byte[] textBytes) {
        this.textBytes = textBytes;
    }
}
