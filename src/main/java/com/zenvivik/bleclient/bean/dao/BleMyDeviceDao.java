package com.zenvivik.bleclient.bean.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface BleMyDeviceDao {
    // newest first
    @Query("SELECT * FROM BleMyDevice ORDER BY timestamp DESC")
    LiveData<List<BleMyDevice>> liveMyDeviceList();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BleMyDevice device);

    @Query("UPDATE BleMyDevice SET name = :name WHERE uid = :uid")
    void updateName(String uid, String name);
}
