package com.zenvivik.bleclient.bean.dao;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved device: its uid (device ID, or address when there is none), name and the time it was
 * last connected.
 */
@Entity
public class BleMyDevice {
    @PrimaryKey
    @NonNull
    private String uid;
    private String name;
    private long timestamp;

    public BleMyDevice(@NonNull String uid, String name, long timestamp) {
        this.uid = uid;
        this.name = name;
        this.timestamp = timestamp;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "BleMyDevice{" + uid + ", " + name + ", " + timestamp + '}';
    }
}
