package com.ixnoria.firmware.source;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixnoria.firmware.framework.http.response.BaseResponse;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.FileUtil;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.framework.util.StringUtil;
import com.ixnoria.firmware.source.bean.FwSupportEntity;
import com.ixnoria.firmware.source.bean.FwVersionEntity;
import com.ixnoria.firmware.source.http.FwRequestBodyEntity;
import com.ixnoria.firmware.util.FwUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.List;
import java.util.Objects;

/**
 * Utility class for firmware source management operations.
 * Provides methods for version comparison, firmware file operations, and asset management.
 */
public final class FwSourceUtil {

    /** Directory name for firmware files in assets */
    public static final String FIRMWARE_DIR_NAME = "firmware";

    /** Firmware binary file suffix */
    public static final String FIRMWARE_SUFFIX = ".bin";

    /** Firmware version list JSON file name */
    public static final String FIRMWARE_JSON_NAME = "firmware_list.json";

    /** Support list JSON file name */
    public static final String SUPPORT_LIST_NAME = "support_list.json";

    // Shared JSON parser
    private static final Gson GSON = new GsonBuilder()
            .create();

    // Type definitions for Gson parsing
    private static final Type FW_VERSION_LIST_TYPE = new TypeToken<List<FwVersionEntity>>() {}.getType();
    
    /**
     * The TypeToken keeps the generic element types, so Gson builds FwSupportEntity objects rather
     * than maps.
     */
    private static final Type SUPPORT_LIST_RESPONSE_TYPE = new TypeToken<BaseResponse<List<FwSupportEntity>>>() {}.getType();

    // Private constructor to prevent instantiation
    private FwSourceUtil() {
        throw new AssertionError("No instances allowed");
    }

    private static final String TAG = "FwSourceUtil";

    /**
     * Finds a newer firmware version for the device from local assets.
     * 
     * @param context Application context
     * @param requestData Firmware request data containing device and version information
     * @return Matching newer firmware version entity, or null if none found
     */
    public static FwVersionEntity localNewVersion(Context context, FwRequestBodyEntity requestData) {
        // Any read or parse failure returns null, the same result as "no newer version". Other
        // runtime exceptions propagate.
        try (InputStream inputStream = context.getAssets().open(FIRMWARE_DIR_NAME + "/" + FIRMWARE_JSON_NAME);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            List<FwVersionEntity> firmwareVersions = GSON.fromJson(reader, FW_VERSION_LIST_TYPE);

            if (firmwareVersions != null && !firmwareVersions.isEmpty()) {
                return findMatchingVersion(firmwareVersions, requestData);
            }
        } catch (IOException e) {
            LogUtil.error(TAG, "Failed to read firmware versions", e);
        } catch (JsonSyntaxException e) {
            LogUtil.error(TAG, "Invalid JSON format in firmware file", e);
        } catch (JsonIOException e) {
            LogUtil.error(TAG, "JSON processing error", e);
        }

        return null;
    }

    /**
     * Retrieves support list from local assets.
     * 
     * @param context Application context (must not be null)
     * @return Support list response, or empty response on error
     */
    public static BaseResponse<List<FwSupportEntity>> localSupportList(Context context) {
        Objects.requireNonNull(context, "Context cannot be null");

        try (InputStream inputStream = context.getAssets().open(FIRMWARE_DIR_NAME + "/" + SUPPORT_LIST_NAME);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            BaseResponse<List<FwSupportEntity>> response = GSON.fromJson(reader, SUPPORT_LIST_RESPONSE_TYPE);
            // Gson returns null for an empty file. Callers always get a non-null response.
            return response != null ? response : new BaseResponse<>();

        } catch (IOException e) {
            LogUtil.error(TAG, "Failed to read support list", e);
        } catch (JsonSyntaxException e) {
            LogUtil.error(TAG, "Invalid JSON format in support list", e);
        } catch (JsonIOException e) {
            LogUtil.error(TAG, "JSON processing error in support list", e);
        }

        return new BaseResponse<>();
    }

    /**
     * Iterates through versions and returns the first newer one; stops with null
     * as soon as an entry does not match the device.
     */
    private static FwVersionEntity findMatchingVersion(List<FwVersionEntity> versions, FwRequestBodyEntity requestData) {
        for (FwVersionEntity version : versions) {
            // Order matters: the first entry whose pids do not include this device ends the search
            // with null, even if a later entry would match. All entries ahead of a device's own
            // entries must also list that device.
            if (!isDeviceMatched(version, requestData.getPid())) {
                return null;
            }
            // Current values go first and candidate values second. The device's OS version is
            // compared as the current OSD version.
            if (compareVersions(requestData.getCurVersion(), requestData.getCurSubVersion(), requestData.getOsVersion(), version.getVersion(), version.getDpVersion(), version.getOsdVersion())) {
                return version;
            }
        }
        return null;
    }

    /**
     * Checks if device is compatible with the firmware version.
     */
    private static boolean isDeviceMatched(FwVersionEntity version, int deviceId) {
        List<Integer> deviceIds = version.getPids();
        if (deviceIds != null && !deviceIds.isEmpty()) {
            for (Integer id : deviceIds) {
                // A pid of 0 never matches, so a device reporting pid 0 matches no entry. Null ids
                // in the list are skipped.
                if (id != null && id == deviceId && id != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies binary files from assets to SD card storage.
     * 
     * @param context Application context
     * @param version Firmware version entity
     * @param sdCardDir SD card directory for firmware storage
     * @return true if copy operation was successful
     */
    public static boolean copyBinsFromAssets2SDCard(Context context, FwVersionEntity version, File sdCardDir) {
        // The parent directory of the MCU asset is passed to the copy, not the MCU file alone.
        if (TextUtils.isEmpty(version.getMcuUrl())) {
            VLog.e(TAG, "MCU url cannot be empty");
            return false;
        }

        String assetsPath = FwUtil.parseAssetPath(version.getMcuUrl());

        if (assetsPath != null) {
            // getParent() is null when the asset path has no directory part, e.g. "mcu.bin", and
            // the method then returns false.
            String mcuDir = new File(assetsPath).getParent();
            if (mcuDir != null) {
                return FileUtil.copyAssetsFile(context, new File(mcuDir), sdCardDir);
            }
        }

        return false;
    }

    /**
     * Copies binary files from assets to SD card storage.
     *
     * @param context Application context
     * @param path Asset URL of the firmware binary
     * @param sdCardDir SD card directory for firmware storage
     * @return true if copy operation was successful
     */
    public static boolean copyBinsFromAssets2SDCardR6(Context context, String path, File sdCardDir) {
        // Same copy as copyBinsFromAssets2SDCard, but the asset URL is given directly and is not
        // checked for emptiness first.
        String assetsPath = FwUtil.parseAssetPath(path);
        if (assetsPath != null) {
            String mcuDir = new File(assetsPath).getParent();
            if (mcuDir != null) {
                return FileUtil.copyAssetsFile(context, new File(mcuDir), sdCardDir);
            }
        }

        return false;
    }

    /**
     * Gets the firmware directory for a specific version.
     * 
     * @param context Application context
     * @param version Firmware version entity
     * @return Firmware directory file
     */
    public static File getFirmwareDir(Context context, FwVersionEntity version) {
        return getFirmwareDir(context, version.getVersionCode());
    }

    /**
     * Gets the firmware directory for a specific version code.
     * 
     * @param context Application context
     * @param versionCode Version code string
     * @return Firmware directory file
     */
    public static File getFirmwareDir(Context context, String versionCode) {
        File baseDir = context.getExternalFilesDir(FIRMWARE_DIR_NAME);
        if (baseDir == null) {
            // The fallback is the root of internal files, not a "firmware" subfolder. The same
            // version code resolves to different paths depending on external storage availability.
            baseDir = context.getFilesDir(); // fallback to internal storage if external not available
        }
        // An empty or null code returns the base directory itself.
        if (TextUtils.isEmpty(versionCode)) {
            return baseDir;
        }
        return new File(baseDir, versionCode);
    }

    public static File getR6Bin(Context context, String curVersion) {
        // curVersion must not be null, because getVersionCode dereferences it before the empty
        // check. "01.2.3" gives directory "123" and file "firmware_01.2.3.bin".
        File firmwareDir = getFirmwareDir(context, getVersionCode(curVersion));
        if (TextUtils.isEmpty(curVersion)) {
            return new File(firmwareDir,  "firmware" + FIRMWARE_SUFFIX);
        } else {
            return new File(firmwareDir,  "firmware" +"_" + curVersion + FIRMWARE_SUFFIX);
        }
    }


    /**
     * Gets the MCU binary file for a firmware version.
     * 
     * @param context Application context
     * @param version Firmware version entity
     * @return MCU binary file
     */
    public static File getMcuBin(Context context, FwVersionEntity version) {
        // The directory comes from getVersionCode(), but the file name uses getVersion()
        // unchanged.
        File firmwareDir = getFirmwareDir(context, version);
        if (TextUtils.isEmpty(version.getVersion())) {
            return new File(firmwareDir, "mcu" + FIRMWARE_SUFFIX);
        } else {
            return new File(firmwareDir, "mcu" + "_" + version.getVersion() + FIRMWARE_SUFFIX);
        }
    }

    /**
     * Gets the DP binary file for a firmware version.
     * 
     * @param context Application context
     * @param version Firmware version entity
     * @return DP binary file
     */
    public static File getDpBin(Context context, FwVersionEntity version) {
        File firmwareDir = getFirmwareDir(context, version);
        if (TextUtils.isEmpty(version.getDpVersion())) {
            return new File(firmwareDir, "dp" + FIRMWARE_SUFFIX);
        } else {
            return new File(firmwareDir, "dp" + "_" + version.getDpVersion() + FIRMWARE_SUFFIX);
        }
    }

    /**
     * Gets the OSD binary file for a firmware version.
     * 
     * @param context Application context
     * @param version Firmware version entity
     * @return OSD binary file
     */
    public static File getOsdBin(Context context, FwVersionEntity version) {
        File firmwareDir = getFirmwareDir(context, version);
        if (TextUtils.isEmpty(version.getOsdVersion())) {
            return new File(firmwareDir, "osd" + FIRMWARE_SUFFIX);
        } else {
            return new File(firmwareDir, "osd" + "_" + version.getOsdVersion() + FIRMWARE_SUFFIX);
        }
    }

    /**
     * Determines if MCU update is needed based on version comparison.
     * 
     * @param curMcuVer Current MCU version
     * @param mcuVer New MCU version
     * @return true if MCU update is needed
     */
    public static boolean needMcu(String curMcuVer, String mcuVer) {
        return StringUtil.compare(curMcuVer, mcuVer) > 0;
    }

    /**
     * Compares R6 device versions.
     * 
     * @param curVersion Current version
     * @param newVersion New version to compare
     * @return true if new version is higher
     */
    public static boolean compareVersionsR6(String curVersion, String newVersion) {
        VLog.d(TAG, "Compare versions R6\ncur[" + curVersion + "]\n" + "new[" + newVersion + "]");
        // The new version must compare strictly above the current one. Equal versions return
        // false.
        return StringUtil.compare(newVersion, curVersion) > 0;
    }

    /**
     * Compares firmware versions across all components (MCU, DP, OSD).
     * 
     * @param curVersion Current MCU version
     * @param curDpVersion Current DP version
     * @param curOsdVersion Current OSD version
     * @param mcuVer New MCU version
     * @param dpVersion New DP version
     * @param osdVersion New OSD version
     * @return true if the MCU version is newer, or it is equal and the DP version
     *         differs or the OSD version is newer
     */
    public static boolean compareVersions(String curVersion, String curDpVersion, String curOsdVersion,
                                         String mcuVer, String dpVersion, String osdVersion) {
        VLog.d(TAG, "Compare versions\n" +
                "cur[" + curVersion + ", " + curDpVersion + ", " + curOsdVersion + "]\n" +
                "new[" + mcuVer + ", " + dpVersion + ", " + osdVersion + "]");

        // The MCU version decides first. A candidate with an older MCU is rejected whatever its DP
        // and OSD versions are.
        int comp = StringUtil.compare(mcuVer, curVersion);

        if (comp > 0) {
            return true;
        } else if (comp == 0) {
            // When the MCU versions are equal, any DP difference counts as an update, older DP
            // included. OSD counts only when it is newer.
            if (StringUtil.compare(dpVersion, curDpVersion) != 0) {
                return true;
            }

            if (StringUtil.compare(osdVersion, curOsdVersion) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Generates OSD name from version string.
     * 
     * @param version Version string
     * @return Formatted OSD name
     */
    public static String getOsdName(String version) {
        return "OSD_" + version;
    }

    /**
     * Compares two version strings using BigInteger for precise comparison.
     * 
     * @param v1 First version string
     * @param v2 Second version string
     * @return Comparison result (negative, zero, or positive)
     */
    public static int compareVersions(final String v1, final String v2) {
        // Both strings must be plain integers with an optional sign. "1.2" throws
        // NumberFormatException and null throws NullPointerException. BigInteger avoids overflow
        // on long digit runs: "0010" vs "9" gives positive, since 10 > 9.
        BigInteger v1BigInt = new BigInteger(v1);
        BigInteger v2BigInt = new BigInteger(v2);
        return v1BigInt.compareTo(v2BigInt);
    }

    /**
     * Converts version string to version code by removing dots and leading zeros.
     * 
     * @param version Input version string
     * @return Version code string
     */
    public static String getVersionCode(String version) {
        // Null throws here. "01.02.03" becomes "010203" and then "10203". "0.0" becomes "00" and
        // then "0", because the lookahead keeps the last zero.
        if (version.isEmpty()) {
            return version;
        }

        // Remove all dots
        String result = version.replaceAll("\\.", "");

        // Remove leading zeros, keeping at least one digit
        result = result.replaceFirst("^0+(?!$)", "");

        // The result is empty only when the input was all dots, e.g. "..." gives "0".
        return result.isEmpty() ? "0" : result;
    }

    /**
     * Converts version string for display by dropping everything up to and
     * including the first dot.
     * 
     * @param version Input version string
     * @return Display-formatted version string
     */
    public static String displayVersion(String version) {
        // "1.2.3" gives "2.3". A string without a dot comes back unchanged, and null throws.
        int firstDot = version.indexOf('.');

        if (firstDot != -1) {
            return version.substring(firstDot + 1);
        }

        return version;
    }

}
