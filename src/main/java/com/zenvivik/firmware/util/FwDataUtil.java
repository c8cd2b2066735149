/*
 * Reads firmware metadata that is bundled in the app's assets, using Gson. findLocalNewVersion
 * walks the entries of firmware/firmware_list.json and uses supportsPid and VersionUtil to pick an
 * entry that fits the device's product ID and is newer than its current version. loadSupportList
 * parses support_list.json into a BaseResponse. Read and parse failures are absorbed in both: the
 * first logs them and returns null, and the second returns an empty response.
 */
package com.zenvivik.firmware.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvivik.common.http.response.BaseResponse;
import com.zenvivik.firmware.http.FwRequestBodyEntity;
import com.zenvivik.firmware.model.FwSupportEntity;
import com.zenvivik.firmware.model.FwVersionEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import config.LogConfig;
import reflect.TypeToken;
import util.VersionUtil;

public final class FwDataUtil {

    /**
     * True only when pid appears in the entity's pid list. A null list gives false, and zero never
     * matches, so pid 0 always fails. Example: with pids [0, 7], pid 7 gives true and pid 0 gives
     * false.
     */
    public static boolean supportsPid(FwVersionEntity versionEntity, int pid) {
        if (versionEntity.getPids() == null) return false;
        for (Integer pidValue : versionEntity.getPids()) {
            if (pidValue == pid && pidValue != 0) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static FwVersionEntity findLocalNewVersion(Context context, FwRequestBodyEntity requestBodyEntity) {
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<FwVersionEntity>>() {
        }.getType();
        try (InputStream is = context.getAssets().open("firmware" + File.separator + "firmware_list.json")) {
            List<FwVersionEntity> list = (List<FwVersionEntity>) gson.fromJson(new BufferedReader(new InputStreamReader(is)), TypeToken.get(type));
            // Entries are checked in file order and the first match wins, so an earlier entry that
            // is newer than the current version beats a later entry that is newer still.
            for (FwVersionEntity entity : list) {
                if (supportsPid(entity, requestBodyEntity.getPid()) && VersionUtil.isNewerVersion(entity.getVerCode(), entity.getSubVerCode(), requestBodyEntity.getCurVersion(), requestBodyEntity.getCurSubVersion())) {
                    return entity;
                }
            }
        } catch (JsonIOException | JsonSyntaxException | IOException e) {
            // With debugEnabled set, the full stack trace is logged as an error; otherwise only
            // the message is logged as a warning.
            if (LogConfig.Holder.INSTANCE.debugEnabled) {
                Log.e("FwDataUtil", "localNewVersion error", e);
            } else {
                Log.w("FwDataUtil", "localNewVersion error: " + e.getMessage());
            }
        }
        return null;
    }

    @NonNull
    public static BaseResponse<List<FwSupportEntity>> loadSupportList(Context context) {
        Gson gson = new GsonBuilder().create();
        Type supportListType = new TypeToken<BaseResponse<List<FwSupportEntity>>>() {
        }.getType();

        try (InputStream is = context.getAssets().open("support_list.json")) {
            return (BaseResponse<List<FwSupportEntity>>) gson.fromJson(new BufferedReader(new InputStreamReader(is)), TypeToken.get(supportListType));
        } catch (JsonIOException | JsonSyntaxException | IOException e) {
            // A read or parse failure yields a new empty BaseResponse instead of an exception.
            e.printStackTrace();
            return new BaseResponse<>();
        }
    }
}
