/*
 * Provides an image button that flips its selected state on each click, showing a close icon when
 * selected and an open icon otherwise. Once a listener is set, each state change also reaches
 * through it to the hosting activity. It then passes the two named fragments to a record object,
 * giving them opposite roles depending on the state.
 */
package com.zenvivik.vassistant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.v_2;

import callback.MenuSwitchCallback;

import com.zenvivik.vassistant.ui.activity.MainActivity;
import com.ixnoria.app.R;

public class MenuSwitch extends androidx.appcompat.widget.AppCompatImageView {
    public static final int STATE_NONE = 0x0;

    /**
     * Used only as a handle: setSelected casts it to MenuSwitchCallback to reach its activity.
     */
    public SwitchListener switchListener;

    public MenuSwitch(Context context) {
        this(context, null);
    }

    public MenuSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This runs before any listener can be set, so here it only sets the open icon.
        setSelected(false);

        setClickable(true);
        // Clicking goes through the overridden setSelected, so the icon and the fragment handling
        // update together.
        setOnClickListener(v -> v.setSelected(!v.isSelected()));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            setImageResource(R.drawable.ic_menu_close);
        } else {
            setImageResource(R.drawable.ic_menu_open);
        }
        if (null != this.switchListener) {
            // The listener must be a MenuSwitchCallback whose activity is a MainActivity, or these
            // casts throw ClassCastException.
            MainActivity ac = (MainActivity) ((MenuSwitchCallback) this.switchListener).activity;
            Fragment padFragment = ac.o().D("PadFragment");
            Fragment menusFragment = ac.o().D("MenusFragment");
            // If either fragment is absent, the icon has still changed but nothing else happens.
            if (null == padFragment || null == menusFragment) return;
            v_2 fm = ac.o();
            androidx.fragment.app.a_2 mBackStackRecord = new androidx.fragment.app.a_2(fm);
            // When selected, menusFragment goes to m and padFragment to k; when unselected the two
            // swap. f is called in both branches.
            if (selected) {
                mBackStackRecord.m(menusFragment);
                mBackStackRecord.k(padFragment);
                mBackStackRecord.f();
            } else {
                mBackStackRecord.m(padFragment);
                mBackStackRecord.k(menusFragment);
                mBackStackRecord.f();
            }
        }
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @SuppressWarnings("unused")
    public interface SwitchListener {}
}
