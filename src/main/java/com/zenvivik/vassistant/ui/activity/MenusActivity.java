/*
 * Settings menu list built from MenuModel.menuItems, with each item tagged TOP, MID or BOTTOM by
 * its place in the list before it goes to MenuListAdapter. A tap on an item hands it to
 * MenuModel.jump. A TapCounter on the title text turns on dev mode in AppConfig when onTapRequired
 * fires, then rebuilds the list so MenuModel can reflect the new flag.
 */
package com.zenvivik.vassistant.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvivik.common.base.BaseItem;
import com.zenvivik.ui.base.BaseActivity;
import com.zenvivik.ui.widget.TitleBar;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.MenuItem;
import com.zenvivik.vassistant.config.AppConfig;
import com.zenvivik.vassistant.model.MenuModel;
import com.zenvivik.vassistant.ui.recyclerview.MenuListAdapter;
import com.zenvivik.vassistant.ui.widget.TapCounter;

import java.util.List;

public class MenusActivity extends BaseActivity {

    private static final String TAG = "MenusActivity";

    private MenuListAdapter mListAdapter;

    @Override
    protected int layoutRes() {
        return R.layout.activity_menus;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setStartIconListener(v -> finish());
        // The title view may be absent, in which case no tap counter is attached and dev mode
        // cannot be switched on from here.
        if (titleBar.getTvTitle() != null) {
            TapCounter tapCounter = new TapCounter(8, 5000L);
            tapCounter.attachToView(titleBar.getTvTitle());
            tapCounter.setListener(new TapCounter.Listener() {
                @Override
                public void onTap(int count) {
                    Log.d(TAG, "onTap: " + count);
                }

                @Override
                public void onTapRequired() {
                    Log.d(TAG, "onTapRequired: enable dev mode");
                    // The toast shows on every trigger, but the flag is written and the list
                    // rebuilt only the first time, while dev mode is still off.
                    Toast.makeText(titleBar.getContext(), R.string.dev_mode_on, Toast.LENGTH_SHORT).show();
                    if (!AppConfig.instance().isDevModeEnabled()) {
                        AppConfig.instance().setDevModeEnabled(true);
                        updateMenuItems();
                    }
                }
            });
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mListAdapter = new MenuListAdapter();
        recyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnItemClickListener((adapter, v, position) -> {
            // getItem returns an Object, so non-MenuItem entries are ignored instead of being
            // cast.
            Object data = adapter.getItem(position);
            if (data instanceof MenuItem) {
                MenuItem menuItem = (MenuItem) data;
                MenuModel.jump(v.getContext(), menuItem);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        updateMenuItems();
    }

    /**
     * Called from initData and from the tap listener; the adapter is created in initView, so the
     * null check only matters if that has not yet run.
     */
    private void updateMenuItems() {
        if (mListAdapter != null) {
            List<MenuItem> menuItems = MenuModel.menuItems(this);
            int size = menuItems.size();
            int lastIndex = size - 1;
            // For 3 items the tags are TOP, MID, BOTTOM, and for 2 they are TOP, BOTTOM. A single
            // item is both first and last, and the i == 0 branch wins, giving TOP. An empty list
            // skips the loop and clears the adapter.
            for (int i = 0; i <= lastIndex; i++) {
                MenuItem menuItem = menuItems.get(i);
                if (i == 0) {
                    menuItem.setPositionType(BaseItem.PositionType.TOP);
                } else if (i == lastIndex) {
                    menuItem.setPositionType(BaseItem.PositionType.BOTTOM);
                } else {
                    menuItem.setPositionType(BaseItem.PositionType.MID);
                }
            }
            mListAdapter.setList(menuItems);
        }
    }
}
