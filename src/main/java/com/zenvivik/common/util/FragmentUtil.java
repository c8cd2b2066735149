package com.zenvivik.common.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * Removes every fragment of the manager at once, for example those an activity got back from
     * a saved state.
     */
    public static void clearFragment(FragmentManager manager) {
        if (manager.getFragments().isEmpty()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
