/*
 * Fetches the device support list and the newest firmware version from the remote API, retrying
 * and then falling back to bundled assets when the network gives no data. requestNewVersion uses
 * the factory's support list and the device's current version readings to decide whether the
 * offered version is an update and whether it is forced. download clears the firmware directory at
 * subscription, tries the network, and copies from local assets if the network result is a
 * failure. Two package layouts run through every step: an R6 package, a single bin described by
 * R6MetaData, and an MCU/DP/OSD set of up to three bins.
 */
package com.ixnoria.firmware.source;

import android.content.Context;
import android.text.TextUtils;

import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.core.UpdateManagerFactory;
import com.ixnoria.firmware.framework.http.request.RequestFactory;
import com.ixnoria.firmware.framework.http.request.download.RxDownloader;
import com.ixnoria.firmware.framework.http.response.BaseResponse;
import com.ixnoria.firmware.framework.http.response.RetryInfo;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.FileUtil;
import com.ixnoria.firmware.framework.util.RxUtil;
import com.ixnoria.firmware.framework.util.StringUtil;
import com.ixnoria.firmware.framework.util.UrlUtil;
import com.ixnoria.firmware.source.bean.FwDownloadResult;
import com.ixnoria.firmware.source.bean.FwSupportEntity;
import com.ixnoria.firmware.source.bean.FwVersionEntity;
import com.ixnoria.firmware.source.bean.FwVersionEntityList;
import com.ixnoria.firmware.source.bean.R6MetaData;
import com.ixnoria.firmware.source.http.FwRepository;
import com.ixnoria.firmware.source.http.FwRequestBodyEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides TAG; each download call builds its own RxDownloader, so separate calls
 * share nothing but the firmware directory on disk.
 */
public class UpdateSource {
    private static final String TAG = "UpdateSource";


    /**
     * 获取设备支持信息
     *
     * @param context 上下文参数
     * @return Observable List<GlassDevice>
     */
    public Observable<List<GlassDevice>> requestSupportList(Context context) {
        // Once the SHORT retry policy gives up, onErrorReturn turns the error into a response with
        // no data set, so request failures reach the map below instead of the subscriber.
        return RxUtil.observableRetryWhen(FwRepository.instance().fwApi().supportList(), RetryInfo.SHORT)
                .onErrorReturn(t -> {
                    if (FirmwareConfig.instance().isEnableDebugLog()) {
                        VLog.e(TAG, "get support list error", t);
                    }
                    return new BaseResponse<>();
                })
                // 从network或者assets获取数据
                .map(baseResponse -> {
                    List<FwSupportEntity> fwSupportEntities = baseResponse.getData();
                    if (fwSupportEntities != null && !fwSupportEntities.isEmpty()) {
                        VLog.d(TAG, "remote supportList ok");
                    } else {
                        // 从assets中读取
                        VLog.w(TAG, "Remote supportList unavailable, using local supportList");
                        // The local list is used when the remote list is null or empty; a null
                        // local result becomes an empty list, so the next map emits an empty
                        // device list rather than failing.
                        fwSupportEntities = FwSourceUtil.localSupportList(context).getData();
                        if (fwSupportEntities == null) {
                            VLog.e(TAG, "Failed to read local support list");
                            fwSupportEntities = new ArrayList<>(0);
                        }
                    }
                    return fwSupportEntities;
                })
                // 将FwSupportEntity转换成GlassDevice
                .map(fwSupportEntities -> {
                    // The list is presized and filled in source order, one GlassDevice per entity,
                    // duplicates included.
                    List<GlassDevice> glassDevices = new ArrayList<>(fwSupportEntities.size());
                    for (FwSupportEntity fwSupportEntity : fwSupportEntities) {
                        glassDevices.add(supportEntity2GlassDevice(fwSupportEntity));
                    }
                    return glassDevices;
                });
    }

    /**
     * FwSupportEntity转GlassDevice
     *
     * @param supportEntity FwSupportEntity
     * @return GlassDevice
     */
    private GlassDevice supportEntity2GlassDevice(FwSupportEntity supportEntity) {
        GlassDevice glassDevice = new GlassDevice();
        glassDevice.setName(supportEntity.getName());
        glassDevice.setPid(supportEntity.getPid());
        glassDevice.setVid(supportEntity.getVid());
        // Without ext the boot and app prefixes stay unset on the device.
        if (supportEntity.getExt() != null) {
            glassDevice.setBootPrefix(supportEntity.getExt().getBoot_prefix());
            glassDevice.setAppPrefix(supportEntity.getExt().getApp_prefix());
        }
        // subType为101或102时直接作为mode，其它subType的mode为0
        int mode;
        switch (supportEntity.getSubType()) {
            case FwSupportEntity.MODEL_BOOT:
                mode = GlassDevice.MODEL_BOOT;
                break;
            case FwSupportEntity.MODEL_APP:
                mode = GlassDevice.MODEL_APP;
                break;
            default:
                mode = GlassDevice.MODE_UNKNOWN;
        }
        glassDevice.setMode(mode);
        glassDevice.setMinVersion(supportEntity.getMinVersion());
        glassDevice.setProtocol(supportEntity.getProtocol());
        return glassDevice;
    }

    /**
     * 请求更新固件
     *
     * @param fwRequestBody  请求固件参数
     * @param updateManagerFactory UpdateManager构造器参数
     * @return Observable FwVersionEntity
     */
    public Observable<FwVersionEntity> requestNewVersion(Context context,
                                                         FwRequestBodyEntity fwRequestBody,
                                                         UpdateManagerFactory updateManagerFactory) {
        // Same fallback shape as requestSupportList: after retries give up, an empty
        // FwVersionEntityList is emitted so the map below takes its local branch.
        return RxUtil.observableRetryWhen(FwRepository.instance().fwApi()
                        .firmwareList(RequestFactory.createRequestBody(fwRequestBody)), RetryInfo.SHORT)
                .onErrorReturn(t -> {
                    if (FirmwareConfig.instance().isEnableDebugLog()) {
                        VLog.e(TAG, "request new version from remote error", t);
                    }
                    return new FwVersionEntityList();
                })
                // 将FwVersionEntityList转换成FwVersionEntity
                .map(fwVersionEntityList -> {
                    List<FwVersionEntity> fwVersionEntities = fwVersionEntityList.getData();
                    FwVersionEntity fe;
                    // fwVersionEntityList是否是有效数据
                    if ((fwVersionEntities != null) && (!fwVersionEntities.isEmpty())) {
                        // 只取第一个所需要升级的版本即可
                        fe = fwVersionEntities.get(0);
                        // 过滤：rom包与当前固件可能不需要升级
                        fe = checkVersion(fwRequestBody.getPid(), fe, updateManagerFactory);
                        // checkVersion returns null when no update is needed. RxJava 2 map cannot
                        // emit null, so that null is replaced below by an empty FwVersionEntity.
                        VLog.d(TAG, "New version from network: " + fe);
                        if (fe == null) {
                            fe = new FwVersionEntity();
                        }
                    } else {
                        // 从assets中读取，结果仅用于日志
                        VLog.w(TAG, "New version from network unavailable, try to use local source");
                        // checkVersion may still call setForceUpdate on the local entity, but only
                        // a fresh empty entity is emitted, so callers cannot tell "no remote data"
                        // from "no update needed".
                        FwVersionEntity localFwVersion = checkVersion(fwRequestBody.getPid(),
                                FwSourceUtil.localNewVersion(context, fwRequestBody), updateManagerFactory);
                        VLog.d(TAG, "New version from local source: "  + localFwVersion);
                        fe = new FwVersionEntity();
                    }
                    return fe;
                });
    }

    /**
     * 校验版本信息
     * 判断当前固件是否需要升级
     *
     * @param fwVersionEntity fwVersionEntity
     * @return FwVersionEntity
     */
    private FwVersionEntity checkVersion(int pid, FwVersionEntity fwVersionEntity,
                                         UpdateManagerFactory updateManagerFactory) {
        // A null entity, for example when the local source has no entry, yields null, which
        // callers read as "no update".
        if (fwVersionEntity == null)
            return null;
        // forceUpdate is worked out before the version comparison but applied only when the
        // offered version is greater. With no support list on the factory it stays false.
        boolean forceUpdate = false;
        if (updateManagerFactory.getSupportList() != null) {
            forceUpdate = checkForceUpdate(pid, fwVersionEntity.getVersionCode(), updateManagerFactory.getSupportList());
        }
        // 读取当前版本信息
        String curVersion = updateManagerFactory.readVersion();
        // 判断当前固件是否需要升级
        boolean versionGreater = false;
        // The R6 flag picks the comparison: R6 compares one version string, other packages compare
        // the MCU, DP and OSD versions together.
        boolean isR6 = fwVersionEntity.isR6();
        VLog.d(TAG, "curVersion: " + curVersion + ", R6: " + isR6);
        // The test flag returns the entity whatever the versions are, without setting forceUpdate
        // on it.
        if (FirmwareConfig.instance().isForceUpdateForTest()) {
            // 强制升级测试
            return fwVersionEntity;
        } else if (isR6) {
            // A true result is taken as "the offered version is newer than curVersion"; false
            // falls through to the final null.
            versionGreater = FwSourceUtil.compareVersionsR6(curVersion, fwVersionEntity.getVersion());
            if (versionGreater) {
                // 判断是否需要强制更新
                fwVersionEntity.setForceUpdate(forceUpdate);
                return fwVersionEntity;
            }
        } else {
            // 读取当前版本信息
            String curDpVersion = updateManagerFactory.readDpVersion();
            VLog.d(TAG, "curDpVersion: " + curDpVersion);
            // String.valueOf passes the OSD reading to compareVersions as a string, like the other
            // two current values.
            String curOsdVersion = String.valueOf(updateManagerFactory.readOsdVersion());
            VLog.d(TAG, "curOsdVersion: " + curOsdVersion);
            // 判断当前固件是否需要升级
            versionGreater = FwSourceUtil.compareVersions(
                    curVersion, curDpVersion, curOsdVersion,
                    fwVersionEntity.getVersion(), fwVersionEntity.getDpVersion(), fwVersionEntity.getOsdVersion());
            if (versionGreater) {
                // 判断是否需要强制更新
                fwVersionEntity.setForceUpdate(forceUpdate);
                return fwVersionEntity;
            }
        }
        // Reached when neither comparison found a newer version.
        return null;
    }

    /**
     * 校验是否需要mcu强制更新
     *
     * @param pid         设备pid
     * @param curVersion  最新的version code
     * @param supportList 支持的设备列表
     * @return true:需要强制更新
     */
    private boolean checkForceUpdate(int pid, String curVersion, List<GlassDevice> supportList) {
        // The passed curVersion is the offered entity's versionCode, not the device version. Every
        // support entry with a matching pid is checked, and one positive needMcu is enough.
        // Example: two entries with pid 5 giving false then true return true; no entry with that
        // pid returns false.
        VLog.d(TAG, "checkForceUpdate pid: " + pid);
        for (GlassDevice sup : supportList) {
            if (sup.getPid() == pid) {
                // 判断是否需要强制更新
                boolean forceUpdate = FwSourceUtil.needMcu(sup.getMinVersion(), curVersion);
                VLog.d(TAG, "ForceMcuUpdate: " + forceUpdate);
                if (forceUpdate) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 下载固件
     *
     * @param context 上下文参数
     * @return Observable<FwDownloadResult>
     */
    public Observable<FwDownloadResult> download(Context context, FwVersionEntity entity) {
        /*
         1. 先清空本地bin文件
         2. 用远程的
         3. 用本地assets的
        */
        return Observable.defer(() -> {
            // Runs inside defer, so the directory is cleared at subscription time, not when
            // download is called, and again on every resubscribe. Bins from an earlier version
            // therefore cannot mix with the new download.
            File fileDir = FwSourceUtil.getFirmwareDir(context, entity);
            FileUtil.clearDirectory(fileDir);
            return downloadFromNetwork(context, entity);
        }).flatMap(fwDownloadResult -> {
            // Only a failure result switches to local assets. An onError from the network path
            // skips this mapper and goes straight to the subscriber.
            if (fwDownloadResult.isSuccess()) {
                return Observable.just(fwDownloadResult);
            } else {
                return downloadFromLocalSource(context, entity);
            }
        });
    }

    private Observable<FwDownloadResult> downloadFromNetwork(Context context, FwVersionEntity entity) {
        // The R6 path needs a URL, metadata, and metadata that reports itself available;
        // downloadFromLocalSource uses the same test, so both sources choose the same layout.
        if ((entity.getR6Url() != null) && (entity.getR6MetaData() != null) &&
                entity.getR6MetaData().isAvailable()) {
            return performDownloadFromNetworkR6(context, entity.getR6Url(), entity.getR6MetaData());
        } else {
            return performDownloadFromNetwork(context, entity);
        }
    }

    private Observable<FwDownloadResult> performDownloadFromNetwork(Context context, FwVersionEntity entity) {
        VLog.d(TAG, "performDownloadFromNetwork");
        // 下载固件
        RxDownloader rxDownloader = new RxDownloader();
        // A null bin or Observable marks a component that has no download of its own.
        File dpBin = null;
        File osdBin = null;
        Observable<Boolean> dp = null;
        Observable<Boolean> osd = null;
        if (TextUtils.isEmpty(entity.getVersion())) {
            return Observable.just(FwDownloadResult.failure("MCU version cannot be null"));
        }

        String mcuUrl = entity.getMcuUrl();
        if (mcuUrl == null || !UrlUtil.checkUrl(mcuUrl)) {
            return Observable.just(FwDownloadResult.failure("MCU url unavailable"));
        }

        File mcuBin = FwSourceUtil.getMcuBin(context, entity);
        Observable<Boolean> mcu = rxDownloader.observable(mcuUrl, mcuBin);

        if (TextUtils.isEmpty(entity.getDpVersion())) {
            return Observable.just(FwDownloadResult.failure("DP version cannot be null"));
        }

        // Without a DP URL, DP shares the MCU bin and dp stays null, so the DP stage below passes
        // true straight through.
        if (TextUtils.isEmpty(entity.getDpUrl())) {
            dpBin = mcuBin;
        } else {
            dpBin = FwSourceUtil.getDpBin(context, entity);
            dp = rxDownloader.observable(entity.getDpUrl(), dpBin);
        }

        // OSD is optional; with no OSD URL osdBin stays null and reaches UpdateParams as null.
        if (!TextUtils.isEmpty(entity.getOsdUrl())) {
            osdBin = FwSourceUtil.getOsdBin(context, entity);
            osd = rxDownloader.observable(entity.getOsdUrl(), osdBin);
        }
        // Effectively final copies are needed because the lambdas below cannot capture dp, osd,
        // dpBin or osdBin, which are reassigned above.
        Observable<Boolean> dpObservable = dp;
        File dpBinFile = dpBin;
        Observable<Boolean> osdObservable = osd;
        File osdBinFile = osdBin;

        // The stages run in order, MCU then DP then OSD. A false at any stage goes through the
        // later stages as false without starting their downloads. Example: MCU true, DP false
        // skips OSD and ends in a failure result.
        return mcu.flatMap((Function<Boolean, ObservableSource<Boolean>>) result -> {
            if (result) {
                VLog.d(TAG, "MCU Download Success: " + mcuBin);
                if (dpObservable == null) {
                    return Observable.just(true);
                } else {
                    return dpObservable;
                }
            } else {
                VLog.e(TAG, "MCU Download Failed");
                return Observable.just(false);
            }
        }).flatMap((Function<Boolean, ObservableSource<Boolean>>) result -> {
            if (result) {
                VLog.d(TAG, "DP Download Success: " + dpBinFile);
                if (osdObservable == null) {
                    return Observable.just(true);
                } else {
                    return osdObservable;
                }
            } else {
                VLog.e(TAG, "DP Download Failed");
                return Observable.just(false);
            }
        }).map((Function<Boolean, FwDownloadResult>) result -> {
            if (result) {
                VLog.d(TAG, "OSD Download Success: " + osdBinFile);
                UpdateParams updateParams = new UpdateParams(entity.getVersion(), entity.getDpVersion(), entity.getOsdVersion(),
                        mcuBin, dpBinFile, osdBinFile);
                // Network packages take the decoded DP CRC from the entity; the local path parses
                // the raw DP CRC string instead.
                updateParams.setDpCrc(entity.getDpCrcDecoded());
                return FwDownloadResult.success(updateParams);
            } else {
                VLog.e(TAG, "Firmware Download Failed");
                return FwDownloadResult.failure("Firmware Download Failed");
            }
        });
    }

    /**
     * Downloads a single bin; its path comes from the metadata version, and UpdateParams is built
     * from that metadata.
     */
    private Observable<FwDownloadResult> performDownloadFromNetworkR6(Context context, String url, R6MetaData r6MetaData) {
        VLog.d(TAG, "performDownloadFromNetworkR6");
        RxDownloader rxDownloader = new RxDownloader();
        if (TextUtils.isEmpty(r6MetaData.getVersion())) {
            return Observable.just(FwDownloadResult.failure("version cannot be null"));
        }

        // The caller has already checked that url is non-null, so only its format is checked here.
        if (!UrlUtil.checkUrl(url)) {
            return Observable.just(FwDownloadResult.failure("url unavailable"));
        }

        File bin = FwSourceUtil.getR6Bin(context, r6MetaData.getVersion());
        return rxDownloader.observable(url, bin).map(result -> {
            if (result) {
                VLog.d(TAG, "Firmware Download Success: " + bin);
                UpdateParams updateParams = new UpdateParams(r6MetaData, bin);
                return FwDownloadResult.success(updateParams);
            } else {
                VLog.e(TAG, "Firmware Download Failed");
                return FwDownloadResult.failure("Firmware Download Failed");
            }
        });
    }

    private Observable<FwDownloadResult> downloadFromLocalSource(Context context, FwVersionEntity entity) {
        if ((entity.getR6Url() != null) && (entity.getR6MetaData() != null) &&
                entity.getR6MetaData().isAvailable()) {
            // R6
            return performDownloadFromLocalSourceR6(context, entity.getR6Url(), entity.getR6MetaData());
        } else {
            return performDownloadFromLocalSource(context, entity);
        }
    }

    /**
     * The url serves here as the source for the asset copy, not for a network request.
     */
    private Observable<FwDownloadResult> performDownloadFromLocalSourceR6(Context context, String url, R6MetaData r6MetaData) {
        VLog.d(TAG, "performDownloadFromLocalSourceR6");
        String version = r6MetaData.getVersion();
        if (TextUtils.isEmpty(version)) {
            return Observable.just(FwDownloadResult.failure("version cannot be null"));
        }

        // fromCallable runs the copy at subscription time on the subscriber's thread; an exception
        // thrown by the copy becomes onError rather than a failure result.
        return Observable.fromCallable(() -> {
                    // This directory is keyed by the R6 version string, not by the entity as in
                    // the non-R6 path.
                    File fileDir = FwSourceUtil.getFirmwareDir(context, version);
                    // 从assets拷贝到fileDir
                    return FwSourceUtil.copyBinsFromAssets2SDCardR6(context, url, fileDir);
                }).map(result -> {
                    if (result) {
                        File binFile = FwSourceUtil.getR6Bin(context, version);
                        UpdateParams updateParams = new UpdateParams(r6MetaData, binFile);
                        return FwDownloadResult.success(updateParams);
                    } else {
                        return FwDownloadResult.failure("Failed to download firmware from local source");
                    }
                });
    }

    /**
     * Checks the same version fields as the network path but no URLs, since bins come from assets.
     */
    private Observable<FwDownloadResult> performDownloadFromLocalSource(Context context, FwVersionEntity entity) {
        VLog.d(TAG, "performDownloadFromLocalSource");
        if (TextUtils.isEmpty(entity.getVersion())) {
            return Observable.just(FwDownloadResult.failure("MCU version cannot be null"));
        }
        if (TextUtils.isEmpty(entity.getDpVersion())) {
            return Observable.just(FwDownloadResult.failure("DP version cannot be null"));
        }

        // The copy runs lazily at subscription; a false return becomes a failure result, while an
        // exception becomes onError.
        return Observable.fromCallable(() -> {
                    File fileDir = FwSourceUtil.getFirmwareDir(context, entity);
                    // 从assets拷贝到fileDir
                    return FwSourceUtil.copyBinsFromAssets2SDCard(context, entity, fileDir);
                }).map(result -> {
                    if (result) {
                        // File paths are rebuilt by the same rules as the network path: DP falls
                        // back to the MCU bin and OSD to null. UpdateParams therefore has the same
                        // shape from either source.
                        File mcuBin = FwSourceUtil.getMcuBin(context, entity);
                        File dpBin = mcuBin;
                        File osdBin = null;
                        // 检查DP是否需要升级
                        if (!TextUtils.isEmpty(entity.getDpUrl())) {
                            dpBin = FwSourceUtil.getDpBin(context, entity);
                        }
                        // 检查OSD是否需要升级
                        if (!TextUtils.isEmpty(entity.getOsdUrl())) {
                            osdBin = FwSourceUtil.getOsdBin(context, entity);
                        }
                        UpdateParams updateParams = new UpdateParams(entity.getVersion(), entity.getDpVersion(), entity.getOsdVersion(),
                                mcuBin, dpBin, osdBin);
                        // An unparsable or empty DP CRC string becomes 0.
                        updateParams.setDpCrc(StringUtil.str2Int(entity.getDpCRC(), 0));
                        return FwDownloadResult.success(updateParams);
                    } else {
                        return FwDownloadResult.failure("Failed to download firmware from local source");
                    }
                });
    }

}
