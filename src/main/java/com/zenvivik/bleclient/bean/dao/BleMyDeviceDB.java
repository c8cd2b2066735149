package com.zenvivik.bleclient.bean.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {BleMyDevice.class}, version = 1, exportSchema = false)
public abstract class BleMyDeviceDB extends RoomDatabase {
    public abstract BleMyDeviceDao deviceDao();
}
