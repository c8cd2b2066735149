/*
 * Lets each fragment supply only a layout resource and two hooks. The layout is inflated against
 * the container without attaching, and once the view exists initView(view) runs and then initData
 * with that view's context.
 */
package com.zenvivik.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment system, while the container
        // still supplies layout params.
        return inflater.inflate(layoutRes(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initData runs only after initView, so it can rely on views that were looked up there.
        initData(view.getContext());
    }

    @LayoutRes
    protected abstract int layoutRes();

    protected void initView(View view) {
    }

    protected void initData(Context ctx) {
    }
}
