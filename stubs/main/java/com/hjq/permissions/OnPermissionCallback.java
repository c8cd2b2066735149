// Stand-in for the XXPermissions library: the result callback of a permission request.
package com.hjq.permissions;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param all true when every requested permission is granted
     */
    void onGranted(@NonNull List<String> permissions, boolean all);

    /**
     * @param never true when a permission is denied for good and only the settings page can grant it
     */
    default void onDenied(@NonNull List<String> permissions, boolean never) {
    }
}
