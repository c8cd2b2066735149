/*
 * Stores the Application in FirmwareConfig as soon as Android instantiates this provider, so no
 * separate init call is needed for it; every data operation is a stub that returns null, an empty
 * type or zero rows.
 */
package com.ixnoria.firmware;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirmwareInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // With no context the Application stays unset and FirmwareConfig.getApp() keeps returning
        // an empty Optional, yet onCreate still reports success by returning true.
        if (context != null) {
            Application app = (Application) context.getApplicationContext();
            FirmwareConfig.instance().setApp(app);
        }

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s,
                        @Nullable String[] strings1, @Nullable String s1) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s,
                      @Nullable String[] strings) {
        return 0;
    }
}
