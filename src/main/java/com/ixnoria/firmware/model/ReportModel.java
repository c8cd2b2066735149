/*
 * Sends firmware-update lifecycle reports to a remote report API. start records the device
 * identity in one shared Info object, and setVersions adds the plugged and downloaded versions to
 * it. onUpdateStart, onUpdateFailed and onUpdateSuccess each turn that Info into JSON with Gson on
 * an io thread, post it, and log the outcome. All three do nothing before start is called and
 * after stop or destroy clears the Info. destroy also cancels reports that are still in flight.
 */
package com.ixnoria.firmware.model;

import com.google.gson.Gson;
import com.ixnoria.firmware.bean.UpdateResult;
import com.ixnoria.firmware.framework.http.request.RequestFactory;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.report.FwUpdateReportRequest;
import com.ixnoria.firmware.report.ReportRepository;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ReportModel {

    private static final String TAG = "ReportModel";

    /**
     * Holds every report subscription so destroy can cancel them together. Once this is disposed,
     * RxJava disposes anything added to it later at once.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Device and version data for the update being tracked. Null means no update is tracked, and
     * every report method checks it first.
     */
    private FwUpdateReportRequest.Info mCurInfo;

    /**
     * Replaces any earlier Info, so versions set before this call are dropped and setVersions must
     * be called again after it.
     */
    public void start(int pid, String name, String deviceMode, String sn) {
        mCurInfo = new FwUpdateReportRequest.Info(pid, name, deviceMode, sn);
    }

    public void setVersions(
            String pluggedFwVersion,
            String pluggedDpVersion,
            String pluggedOsdVersion,
            String downloadFwVersion,
            String downloadDpVersion,
            String downloadOsdVersion) {
        // Ignored when start has not run, so the required order is start, then setVersions.
        if (mCurInfo != null) {
            mCurInfo.setFwVersion(pluggedFwVersion);
            mCurInfo.setDpVersion(pluggedDpVersion);
            mCurInfo.setOsdVersion(pluggedOsdVersion);
            FwUpdateReportRequest.DownloadInfo downloadInfo =
                    new FwUpdateReportRequest.DownloadInfo(
                            downloadFwVersion, downloadDpVersion, downloadOsdVersion);
            mCurInfo.setDownloadInfo(downloadInfo);
        }
    }

    public void onUpdateStart() {
        if (mCurInfo == null) {
            return;
        }
        // Observable.just captures the current Info reference now. A stop() right after this call,
        // as UpdateModel does after each result, therefore does not cancel the report.
        Disposable disposable =
            Observable.just(mCurInfo)
                .map(
                    info -> {
                        // The event name sent for this report is "connect".
                        FwUpdateReportRequest.Data data =
                            new FwUpdateReportRequest.Data(info, "connect");
                        FwUpdateReportRequest request = new FwUpdateReportRequest(data);
                        return RequestFactory.createRequestBody(new Gson().toJson(request));
                    })
                .flatMapCompletable(
                    requestBody ->
                        ReportRepository.instance()
                            .reportApi()
                            .report(requestBody))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    () -> {
                        // Runs on the io thread: subscribeOn moves both serialization and the
                        // network call there, and no observeOn moves the callbacks elsewhere.
                        VLog.d(TAG, "report [FirmwareUpdateStart] success");
                    },
                    throwable ->
                        LogUtil.error(
                            TAG,
                            "report [FirmwareUpdateStart] failed",
                            throwable));
        // Kept only so destroy can dispose it. Finished reports stay in the composite until then.
        mCompositeDisposable.add(disposable);
    }

    public void onUpdateFailed(UpdateResult result) {
        if (mCurInfo == null) {
            return;
        }
        Disposable disposable =
            Observable.just(mCurInfo)
                .map(
                    info -> {
                        // Builds a new Info from the current one, so the error message is set on
                        // the object sent in this report rather than on mCurInfo.
                        FwUpdateReportRequest.Info failedInfo = new FwUpdateReportRequest.Info(info);
                        failedInfo.setLastError(result.getMessage());
                        // The event name comes from getFailedType. For example, a FAILED_DP result
                        // is sent as "update_dp_failed".
                        FwUpdateReportRequest.Data data = new FwUpdateReportRequest.Data(failedInfo, getFailedType(result));
                        FwUpdateReportRequest request = new FwUpdateReportRequest(data);
                        return RequestFactory.createRequestBody(new Gson().toJson(request));
                    })
                .flatMapCompletable(
                    requestBody ->
                        ReportRepository.instance()
                            .reportApi()
                            .report(requestBody))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    () -> {
                        VLog.d(TAG, "report [FirmwareUpdateFailed] success");
                    },
                    throwable ->
                        LogUtil.error(
                            TAG,
                            "report [FirmwareUpdateFailed] failed",
                            throwable));
        mCompositeDisposable.add(disposable);
    }

    /**
     * Maps the result's failure code to the event name sent in a failure report. Any code not
     * listed yields "unknown_failure".
     */
    private String getFailedType(UpdateResult result) {
        switch (result.getFailedType()) {
            case UpdateResult.FAILED_DOWNLOAD:
                return "download_failed";
            case UpdateResult.FAILED_APP_TO_BOOT:
                return "app_to_boot_failed";
            case UpdateResult.FAILED_MCU:
                return "update_mcu_failed";
            case UpdateResult.FAILED_BOOT_TO_APP:
                return "boot_to_app_failed";
            case UpdateResult.FAILED_DP:
                return "update_dp_failed";
            case UpdateResult.FAILED_OSD:
                return "update_osd_failed";
            default:
                return "unknown_failure";
        }
    }

    public void onUpdateSuccess() {
        if (mCurInfo == null) {
            return;
        }
        Disposable disposable =
                Observable.just(mCurInfo)
                        .map(
                                info -> {
                                    // Same pipeline as onUpdateStart with the event "success". No
                                    // last error is set on this report.
                                    FwUpdateReportRequest.Data data =
                                            new FwUpdateReportRequest.Data(info, "success");
                                    FwUpdateReportRequest request = new FwUpdateReportRequest(data);
                                    return RequestFactory.createRequestBody(new Gson().toJson(request));
                                })
                        .flatMapCompletable(
                                requestBody ->
                                        ReportRepository.instance()
                                                .reportApi()
                                                .report(requestBody))
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> {
                                    VLog.d(TAG, "report [FirmwareUpdateSuccess] success");
                                },
                                throwable ->
                                        LogUtil.error(
                                                TAG,
                                                "report [FirmwareUpdateSuccess] failed",
                                                throwable));
        mCompositeDisposable.add(disposable);
    }

    /**
     * Stops tracking without cancelling reports already started. Later report calls return early
     * until start runs again.
     */
    public void stop() {
        mCurInfo = null;
    }

    /**
     * Also disposes pending reports, so a report whose request is still running is abandoned.
     */
    public void destroy() {
        mCurInfo = null;
        mCompositeDisposable.dispose();
    }
}
