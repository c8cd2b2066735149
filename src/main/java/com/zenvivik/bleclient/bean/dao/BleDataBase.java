/*
 * Abstract Room database whose single accessor supplies the BleDeviceDao.
 */
package com.zenvivik.bleclient.bean.dao;

import androidx.room.RoomDatabase;

import dao.BleDeviceDao;

public abstract class BleDataBase extends RoomDatabase {
    public abstract BleDeviceDao bleDeviceDao();
}
