/*
 * Coordinates device firmware work for a caller through one UpdateListener and small per-operation
 * listeners. init fetches the list of supported devices in the background and, on the main thread,
 * builds the UpdateManagerFactory, whose device events are forwarded to the caller and fed into a
 * ReportModel. readInfo and checkForUpdate open the device on an io thread, then read values or
 * ask the UpdateSource for a newer version. startUpdate downloads firmware, fills in the report
 * data, and hands the update parameters to the factory. Each operation's Disposable is kept in a
 * field, and destroy cancels them all and releases the factory and report model, after which init
 * must run again.
 */
package com.ixnoria.firmware.model;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.bean.UpdateResult;
import com.ixnoria.firmware.core.UpdateManagerFactory;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.framework.util.RxUtil;
import com.ixnoria.firmware.source.FwSourceUtil;
import com.ixnoria.firmware.source.UpdateSource;
import com.ixnoria.firmware.source.bean.FwDownloadResult;
import com.ixnoria.firmware.source.bean.FwVersionEntity;
import com.ixnoria.firmware.source.http.FwRequestBodyEntity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

public class UpdateModel {
    private static final String TAG = "UpdateModel";

    /**
     * The caller's listener. Every forward checks it for null because destroy clears it.
     */
    private UpdateListener mUpdateListener;

    private UpdateSource mUpdateSource;
    private UpdateManagerFactory mUpdateManagerFactory;
    /**
     * Created in init. It receives start, success and failure events for reporting.
     */
    private ReportModel mReportModel;

    /**
     * One per background operation. checkForUpdate and startUpdate use theirs to refuse a second
     * concurrent run, and destroy disposes all of them.
     */
    private Disposable mInitDisposable;
    private Disposable mReadInfoDisposable;
    private Disposable mCheckUpdateDisposable;
    private Disposable mDownloadDisposable;

    /**
     * Values readInfo can fetch. DISPLAY_VERSION is the firmware version passed through
     * FwSourceUtil.displayVersion, and OSD_VERSION is a number turned into text.
     */
    public enum ReadInfo {
        SN,
        VERSION,
        DISPLAY_VERSION,
        DP_VERSION,
        OSD_VERSION,
    }

    // init

    public void init(Context context, UpdateListener listener) {
        // The factory is created later and asynchronously. Until the support list arrives,
        // readInfo and checkForUpdate report an error to their listener.
        mUpdateListener = listener;

        // init updateSource
        mUpdateSource = new UpdateSource();
        // request support list to init updateManager
        mInitDisposable = mUpdateSource
                .requestSupportList(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        supportInfo -> {
                            // Runs on the main thread because of observeOn.
                            initUpdateManager(context, supportInfo);
                        },
                        throwable -> {
                            // On failure the factory is never created, so readInfo and
                            // checkForUpdate keep reporting that it is missing.
                            LogUtil.error(TAG, "Error when request support list", throwable);
                        });
        // init reportModel
        mReportModel = new ReportModel();
    }

    private void initUpdateManager(Context context, List<GlassDevice> supportList) {
        VLog.d(TAG, "initUpdateManager");
        // Stops a second init from replacing a factory that already has a device listener
        // attached.
        if (mUpdateManagerFactory != null) {
            VLog.w(TAG, "mUpdateManagerFactory has been init");
            return;
        }
        mUpdateManagerFactory = new UpdateManagerFactory();
        // Relays every factory event to mUpdateListener, adding download and report bookkeeping
        // for disconnects, update start and results.
        mUpdateManagerFactory.init(context, supportList, new UpdateListener() {
            @Override
            public void onConnected(GlassUsbDevice device) {
                if (mUpdateListener != null) {
                    mUpdateListener.onConnected(device);
                }
            }

            @Override
            public void onDisconnected(GlassUsbDevice device) {
                // A download still running when the device unplugs is cancelled and turned into a
                // FAILED_DOWNLOAD result. The caller and the report therefore see a failure before
                // the disconnect.
                if (mDownloadDisposable != null && !mDownloadDisposable.isDisposed()) {
                    mDownloadDisposable.dispose();
                    mDownloadDisposable = null;
                    UpdateResult result = UpdateResult.failure(UpdateResult.FAILED_DOWNLOAD, "Download was forced to abort due to device disconnection");
                    handleUpdateResult(result);
                }

                if (mUpdateListener != null) {
                    mUpdateListener.onDisconnected(device);
                }
            }

            @Override
            public void onUpdateStart() {
                if (mUpdateListener != null) {
                    mUpdateListener.onUpdateStart();
                }
                // Uses the Info filled by startReportModel during the download. Without it,
                // ReportModel ignores the call.
                if (mReportModel != null) {
                    mReportModel.onUpdateStart();
                }
            }

            @Override
            public void onUpdating(int progress) {
                if (mUpdateListener != null) {
                    mUpdateListener.onUpdating(progress);
                }
            }

            @Override
            public void onUpdateResult(UpdateResult result) {
                // Routed through handleUpdateResult so factory outcomes are reported the same way
                // as download failures.
                handleUpdateResult(result);
            }

            @Override
            public void onReplugging() {
                if (mUpdateListener != null) {
                    mUpdateListener.onReplugging();
                }
            }

            @Override
            public void onReplugged() {
                if (mUpdateListener != null) {
                    mUpdateListener.onReplugged();
                }
            }

            @Override
            public void onRequestUsbPermission(GlassUsbDevice device) {
                if (mUpdateListener != null) {
                    mUpdateListener.onRequestUsbPermission(device);
                }
            }
        });
    }

    /**
     * Single path for final outcomes. It notifies the caller, sends a success or failure report,
     * then stops the report model so a later result is not reported against the same device data.
     */
    private void handleUpdateResult(UpdateResult result) {
        if (mUpdateListener != null) {
            mUpdateListener.onUpdateResult(result);
        }
        if (mReportModel != null) {
            if (result.isSuccess()) {
                mReportModel.onUpdateSuccess();
            }
            else {
                mReportModel.onUpdateFailed(result);
            }
            mReportModel.stop();
        }
    }

    // read info

    public interface ReadInfoListener {
        void onRead(String[] values);
        void onError(String err);
    }

    /**
     * Reads the requested values in one background pass after opening the device. If there is no
     * factory yet, the listener gets onError at once on the calling thread.
     */
    public void readInfo(ReadInfoListener listener, ReadInfo... readInfos) {
        VLog.d(TAG, "readInfo: " + Arrays.toString(readInfos));
        if (mUpdateManagerFactory == null) {
            VLog.e(TAG, "mUpdateManagerFactory cannot be null, pls init first");
            listener.onError("mUpdateManagerFactory cannot be null, pls init first");
            return;
        }

        // Holds this call's own subscription. mReadInfoDisposable is overwritten by the next
        // readInfo, so doFinally disposes through this slot instead.
        final Disposable[] own = new Disposable[1];
        // openDevice runs on an io thread. A false result becomes an error delivered to
        // listener.onError on the main thread.
        Observable.fromCallable(() -> mUpdateManagerFactory.openDevice())
                .flatMap(v -> {
                    if (v) {
                        // Results keep the order of readInfos, e.g. readInfo(l, SN, OSD_VERSION)
                        // gives {sn, osd text}. Entries can be null, and an empty readInfos still
                        // opens the device and yields an empty array.
                        String[] results = new String[readInfos.length];
                        for (int i = 0; i < readInfos.length; i++) {
                            results[i] = performReadInfo(mUpdateManagerFactory, readInfos[i]);
                        }

                        return Observable.just(results);
                    }
                    return Observable.error(new Throwable("Failed to open device"));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    RxUtil.dispose(own[0]);
                })
                .subscribe(new Observer<String[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        own[0] = d;
                        mReadInfoDisposable = d;
                    }

                    @Override
                    public void onNext(String[] values) {
                        listener.onRead(values);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads one value from the opened device. DISPLAY_VERSION returns null when no version was
     * read, and OSD_VERSION gives the number as text, e.g. "0" for 0, unlike the empty string
     * startReportModel uses.
     */
    private String performReadInfo(UpdateManagerFactory factory, ReadInfo info) {
        if (info == ReadInfo.SN) {
            return factory.readSN();
        }
        else if (info == ReadInfo.VERSION) {
            return factory.readVersion();
        }
        else if (info == ReadInfo.DISPLAY_VERSION) {
            String version = factory.readVersion();
            if (version != null) {
                return FwSourceUtil.displayVersion(version);
            }
        }
        else if (info == ReadInfo.DP_VERSION) {
            return factory.readDpVersion();
        }
        else if (info == ReadInfo.OSD_VERSION) {
            return String.valueOf(factory.readOsdVersion());
        }
        return null;
    }

    // check for update

    public interface CheckUpdateListener {
        void onChecking();
        void onUpToDate();

        void onUpdateAvailable(FwVersionEntity entity);
        void onError(String err);
    }

    public void checkForUpdate(Context context, CheckUpdateListener listener) {
        VLog.d(TAG, "checkForUpdate");
        // Only one check may run at a time. A call made while one is pending is dropped without
        // notifying the listener.
        if (!RxUtil.isDisposed(mCheckUpdateDisposable)) {
            VLog.w(TAG, "checkForUpdate is ongoing");
            return;
        }
        if (mUpdateManagerFactory == null) {
            VLog.e(TAG, "mUpdateManagerFactory cannot be null, pls init first");
            listener.onError("mUpdateManagerFactory cannot be null, pls init first");
            return;
        }

        // Opening the device and the version request both run on an io thread. Results and errors
        // reach the listener on the main thread.
        Observable.fromCallable(() -> mUpdateManagerFactory.openDevice())
                .flatMap(v -> {
                    if (v) {
                        return performCheckForUpdate(context, mUpdateManagerFactory);
                    }
                    return Observable.error(new Throwable("Failed to open device"));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Disposing the stored handle after completion or error marks the check
                    // finished, so the next checkForUpdate is accepted.
                    RxUtil.dispose(mCheckUpdateDisposable);
                })
                .subscribe(new Observer<FwVersionEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored before any emission so the guard above sees the check as running,
                        // which makes onChecking the first callback.
                        mCheckUpdateDisposable = d;
                        listener.onChecking();
                    }

                    @Override
                    public void onNext(FwVersionEntity entity) {
                        // Whether the version entity reports itself available decides which of the
                        // two outcomes the listener gets.
                        if (entity.isAvailable()) {
                            listener.onUpdateAvailable(entity);
                        } else {
                            listener.onUpToDate();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        VLog.d(TAG, "checkForUpdate onComplete");
                    }
                });
    }

    /**
     * Builds the version request from the opened device's product id and serial number. It returns
     * error observables rather than throwing, so failures reach onError.
     */
    private Observable<FwVersionEntity> performCheckForUpdate(Context context, UpdateManagerFactory factory) {
        GlassUsbDevice device = factory.getOpenedDevice();
        if (device == null) {
            return Observable.error(new Throwable("Opened device is null, pls open device first"));
        }

        String sn = factory.readSN();
        VLog.d(TAG, "SN: " + sn);

        // request new version
        FwRequestBodyEntity bodyEntity = new FwRequestBodyEntity(device.getPid());
        bodyEntity.setSN(sn);

        if (mUpdateSource == null) {
            return Observable.error(new Throwable("mUpdateSource cannot be null"));
        }
        return mUpdateSource.requestNewVersion(context, bodyEntity, factory);
    }

    // start update

    public void startUpdate(Context context, FwVersionEntity entity) {
        VLog.d(TAG, "startUpdate");

        // Refuses a second download while one is running. The caller gets no callback in that
        // case.
        if (!RxUtil.isDisposed(mDownloadDisposable)) {
            VLog.w(TAG, "Download in progress, pls try again later");
            return;
        }
        if (mUpdateSource == null) {
            VLog.e(TAG, "mUpdateSource cannot be null");
            return;
        }

        mUpdateSource.download(context, entity)
                .map(result -> {
                    // Runs on the io thread for each download result that carries update
                    // parameters, so report data is read from the device before performUpdate
                    // starts the update.
                    if (result.getUpdateParams() != null) {
                        startReportModel(result.getUpdateParams());
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Disposing here marks the download finished. A later disconnect then no
                    // longer turns into a download failure, and startUpdate can run again.
                    RxUtil.dispose(mDownloadDisposable);
                })
                .subscribe(new Observer<FwDownloadResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The caller hears onUpdateStart as soon as the download begins. The start
                        // report is sent only from the factory's onUpdateStart callback.
                        mDownloadDisposable = d;
                        if (mUpdateListener != null) {
                            mUpdateListener.onUpdateStart();
                        }
                    }

                    @Override
                    public void onNext(FwDownloadResult result) {
                        if (result.isSuccess()) {
                            VLog.d(TAG, "Successfully to download firmware: " + result);
                            // A true return only means the parameters were handed to the factory.
                            // The final outcome is not known here.
                            if (performUpdate(result)) {
                                VLog.d(TAG, "Successfully to perform update");
                            }
                            else {
                                UpdateResult updateResult = UpdateResult.failure(UpdateResult.FAILED_UNKNOWN, "Failed to perform update");
                                handleUpdateResult(updateResult);
                            }
                        }
                        else {
                            // A download that finishes without success becomes a FAILED_DOWNLOAD
                            // result carrying the source's reason.
                            UpdateResult updateResult = UpdateResult.failure(UpdateResult.FAILED_DOWNLOAD, "Failed to download firmware: " + result.getReason());
                            handleUpdateResult(updateResult);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.error(TAG, "Download and update firmware error", e);
                        // Any exception in the download or mapping chain is reported as
                        // FAILED_UNKNOWN.
                        UpdateResult updateResult = UpdateResult.failure(UpdateResult.FAILED_UNKNOWN, "Download or update firmware error: " + e.getMessage());
                        handleUpdateResult(updateResult);
                    }

                    @Override
                    public void onComplete() {
                        VLog.d(TAG, "startUpdate onComplete");
                    }
                });
    }

    /**
     * Returns false when the factory or the parameters are missing, and startUpdate then reports
     * FAILED_UNKNOWN.
     */
    private boolean performUpdate(FwDownloadResult result) {
        VLog.d(TAG, "performUpdate");
        if (mUpdateManagerFactory == null) {
            VLog.e(TAG, "mUpdateManagerFactory cannot be null, pls init first");
            return false;
        }
        if (result.getUpdateParams() == null) {
            VLog.e(TAG, "UpdateParams cannot be null");
            return false;
        }

        mUpdateManagerFactory.startUpdate(result.getUpdateParams());
        return true;
    }

    // stop update

    public void stopUpdate() {
        VLog.d(TAG, "stopUpdate");
        stopDownload();

        if (mUpdateManagerFactory != null) {
            mUpdateManagerFactory.stopUpdate();
        }
    }

    /**
     * Only disposes and clears the handle. Unlike a disconnect during download, this sends no
     * failure result to the caller or the report.
     */
    private void stopDownload() {
        if (mDownloadDisposable != null) {
            RxUtil.dispose(mDownloadDisposable);
            mDownloadDisposable = null;
        }
    }

    // destroy

    public void destroy() {
        VLog.d(TAG, "destroy");

        // Cancels every background operation before releasing the factory they use.
        if (mInitDisposable != null) {
            RxUtil.dispose(mInitDisposable);
            mInitDisposable = null;
        }
        if (mReadInfoDisposable != null) {
            RxUtil.dispose(mReadInfoDisposable);
            mReadInfoDisposable = null;
        }
        if (mCheckUpdateDisposable != null) {
            RxUtil.dispose(mCheckUpdateDisposable);
            mCheckUpdateDisposable = null;
        }
        stopDownload();

        if (mUpdateManagerFactory != null) {
            mUpdateManagerFactory.destroy();
            mUpdateManagerFactory = null;
        }
        if (mReportModel != null) {
            mReportModel.destroy();
            mReportModel = null;
        }
        // After this, readInfo and checkForUpdate report a missing factory, and startUpdate
        // returns early until init runs again.
        mUpdateListener = null;
        mUpdateSource = null;
    }

    /**
     * Returns null before the support list has loaded and after destroy.
     */
    public GlassUsbDevice getConnectedDevice() {
        if (mUpdateManagerFactory != null) {
            return mUpdateManagerFactory.getConnectedDevice();
        }
        return null;
    }

    /**
     * Called from the download pipeline on an io thread. It collects the device identity, the
     * plugged versions and the versions being installed, and does nothing when no device is open.
     */
    private void startReportModel(UpdateParams params) {
        // prepare for report params
        if (mUpdateManagerFactory != null) {
            GlassUsbDevice device = mUpdateManagerFactory.getOpenedDevice();
            if (device != null) {
                UsbDevice usbDevice = device.getUsbDevice();

                String sn = mUpdateManagerFactory.readSN();
                String fwVersion = mUpdateManagerFactory.readVersion();
                String dpVersion = mUpdateManagerFactory.readDpVersion();
                int osdVersion = mUpdateManagerFactory.readOsdVersion();
                // OSD versions of zero or below are sent as an empty string, e.g. 0 becomes "" and
                // 3 becomes "3".
                String osdVersionText = osdVersion > 0 ? String.valueOf(osdVersion) : "";

                // Devices in neither boot nor app mode are reported with an empty mode.
                String deviceMode = "";
                if (device.getMode() == GlassDevice.MODEL_BOOT) {
                    deviceMode = "boot";
                } else if (device.getMode() == GlassDevice.MODEL_APP) {
                    deviceMode = "app";
                }

                // Read once into a local so the null check and both calls use the same instance
                // even if destroy clears the field meanwhile.
                ReportModel reportModel = mReportModel;
                if (reportModel != null) {
                    reportModel.start(usbDevice.getProductId(), usbDevice.getProductName(), deviceMode, sn);
                    reportModel.setVersions(
                            fwVersion,
                            dpVersion,
                            osdVersionText,
                            params.getVersion(),
                            params.getDpVersion(),
                            params.getOsdVersion());
                }
            }
        }
    }
}
