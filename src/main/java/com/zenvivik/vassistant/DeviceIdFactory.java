/*
 * Supplies the device id from the Firebase installation id, which is fetched asynchronously and
 * passed on only when it changes.
 */
package com.zenvivik.vassistant;

import android.util.Log;

import com.zenvivik.vassistant.config.BaseDeviceIdFactory;
import com.google.firebase.installations.FirebaseInstallations;

public class DeviceIdFactory extends BaseDeviceIdFactory {

  private static final String TAG = "DeviceIdFactory";

  @Override protected void initVid(DeviceIdListener listener) {
    try {
      FirebaseInstallations.getInstance().getId()
          .addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
              String fid = task.getResult();
              // A null id, or one equal to the cached value, is dropped, so the listener fires
              // only for a new id; the cache is updated before the callback runs.
              if (fid != null && !fid.equals(sCachedVid.get())) {
                Log.d(TAG, "FID updated: " + fid);
                sCachedVid.set(fid);
                listener.onDeviceId(fid);
              }
            } else {
              Log.w(TAG, "FID fetch failed", task.getException());
            }
          });
    } catch (Exception e) {
      // Errors thrown while starting the fetch are logged only, so in that case the listener is
      // never called.
      Log.w(TAG, "Firebase not available: " + e.getMessage());
    }
  }
}
