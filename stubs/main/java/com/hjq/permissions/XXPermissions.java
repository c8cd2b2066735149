// Stand-in for the XXPermissions library: runtime permission requests over Android's permission API.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gathers distinct permissions and finds those not yet granted, counting Bluetooth scan and
 * connect as granted below Android 12. With nothing missing, no activity or a finishing activity,
 * it reports at once; otherwise a headless RequestFragment asks the system and reports the same
 * way on the answer. report calls onGranted for any granted part and onDenied for any denied part,
 * with never true only when there is an activity and no denied permission wants a rationale.
 */
public final class XXPermissions {

    private static final String FRAGMENT_TAG = "XXPermissions";

    private final Context mContext;
    private final Fragment mFragment;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context, null);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.getContext(), fragment);
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Asks for the permissions still missing. Without an activity to ask from, the current
     * state is reported as it is.
     */
    public void request(OnPermissionCallback callback) {
        List<String> denied = deniedOf(mContext, mPermissions);
        FragmentActivity activity = mFragment != null ? mFragment.getActivity() : findActivity(mContext);
        if (denied.isEmpty() || activity == null || activity.isFinishing()) {
            report(activity, mPermissions, denied, callback);
            return;
        }
        FragmentManager manager = mFragment != null && mFragment.isAdded()
                ? mFragment.getChildFragmentManager() : activity.getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = new ArrayList<>(mPermissions);
        fragment.mCallback = callback;
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        return deniedOf(context, Arrays.asList(permissions)).isEmpty();
    }

    public static void startPermissionActivity(Activity activity, String... permissions) {
        startPermissionActivity(activity, Arrays.asList(permissions));
    }

    /**
     * Opens the app's page in the system settings, where the user grants what was denied for good.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // This stub ignores the list and always opens the app details page, whereas the library
        // picks a settings page suited to the permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static boolean isGrantedOne(Context context, String permission) {
        // The Bluetooth scan and connect permissions only exist from Android 12 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && (Manifest.permission.BLUETOOTH_SCAN.equals(permission)
                || Manifest.permission.BLUETOOTH_CONNECT.equals(permission))) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> deniedOf(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGrantedOne(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static void report(Activity activity, List<String> permissions, List<String> denied, OnPermissionCallback callback) {
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            // Denied for good: the system no longer shows its prompt nor asks for a rationale.
            boolean never = activity != null;
            for (String permission : denied) {
                if (activity == null || activity.shouldShowRequestPermissionRationale(permission)) {
                    never = false;
                }
            }
            callback.onDenied(denied, never);
        }
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Headless fragment that asks the system and removes itself once the answer arrives.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 1025;

        private List<String> mPermissions;
        private OnPermissionCallback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                // Recreated by the system without a request: nothing to ask.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mPermissions.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || mPermissions == null) {
                return;
            }
            Activity activity = getActivity();
            if (activity != null) {
                report(activity, mPermissions, deniedOf(activity, mPermissions), mCallback);
            }
            mPermissions = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
