/*
 * Inflates the subclass's layoutRes, then, once the view exists, calls initView followed by
 * initData with the view's context, so data setup can rely on views already bound.
 */
package com.ixnoria.firmwareui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected abstract void initData(Context context);

    protected abstract void initView(View view);

    protected abstract int layoutRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment machinery.
        return inflater.inflate(layoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData(view.getContext());
    }
}
