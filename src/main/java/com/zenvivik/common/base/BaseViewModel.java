package com.zenvivik.common.base;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A ViewModel its owner starts with create and ends with destroy. Disposables added through
 * addDispose are disposed on destroy, so the model can be created again afterwards.
 */
public class BaseViewModel extends ViewModel {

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
