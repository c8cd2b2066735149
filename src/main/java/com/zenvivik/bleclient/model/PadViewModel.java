/*
 * Shares a connection flag between pad screens through LiveData; setConnect uses setValue, so it
 * must be called on the main thread.
 */
package com.zenvivik.bleclient.model;

import androidx.lifecycle.MutableLiveData;

import com.zenvivik.common.base.BaseViewModel;

/**
 * pad数据共享model
 */
public class PadViewModel extends BaseViewModel {

    private final MutableLiveData<Boolean> mLvConnect;

    public PadViewModel() {
        mLvConnect = new MutableLiveData<>();
    }

    public void setConnect(boolean connect) {
        mLvConnect.setValue(connect);
    }

    public MutableLiveData<Boolean> lvConnect() {
        return mLvConnect;
    }
}
