/*
 * Wraps a vertical RecyclerView of mode items in a PopupWindow and passes the list and the click
 * listener straight through to its ModeMenuAdapter. The item data and click handling live in the
 * adapter; this class only owns the window and its look.
 */
package com.zenvivik.bleclient.ui.widget.mode;

import android.content.Context;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.item.PadModeItem;

import java.util.List;

public class ModeMenu extends PopupWindow {

    private final ModeMenuAdapter mListAdapter;

    public ModeMenu(Context context) {
        super(context);
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setVerticalScrollBarEnabled(false);
        rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mListAdapter = new ModeMenuAdapter();
        rv.setAdapter(mListAdapter);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.blec_mode_menu_padding_ver);
        rv.setPadding(0, padding, 0, padding);
        setContentView(rv);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.blec_bg_mode_menu));
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it, which fires the owner's dismiss listener.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setList(List<PadModeItem> list) {
        mListAdapter.setList(list);
    }

    /**
     * Returns the adapter's own list object, not a copy; changes made through it are not announced
     * to the adapter.
     */
    public List<PadModeItem> getList() {
        return mListAdapter.getList();
    }

    public void setOnItemClickListener(ModeMenuAdapter.OnItemClickListener listener) {
        mListAdapter.setOnItemClickListener(listener);
    }
}
