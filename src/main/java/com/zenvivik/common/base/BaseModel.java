package com.zenvivik.common.base;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Like BaseViewModel, for a model its owner keeps itself.
 */
public class BaseModel {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public void create(Context context) {
        onCreate(context);
    }

    public void destroy(Context context) {
        onDestroy(context);
        mDisposables.clear();
    }

    protected void onCreate(Context context) {
    }

    protected void onDestroy(Context context) {
    }

    protected void addDispose(Disposable disposable) {
        if (disposable != null) {
            mDisposables.add(disposable);
        }
    }
}
