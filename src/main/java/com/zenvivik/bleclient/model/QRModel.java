/*
 * Builds QR code bitmaps and saves bitmaps to the pictures folder. Each job runs on the io
 * scheduler and reports to its listener on the main thread. The context captured in onCreate and
 * cleared in onDestroy is required for creating a bitmap and optional for saving one, where it is
 * used only to trigger the media scan. Starting a new create or save cancels the previous job of
 * the same kind.
 */
package com.zenvivik.bleclient.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zenvivik.bleclient.util.ZxingUtil;
import com.zenvivik.common.base.BaseModel;
import com.zenvivik.common.util.BitmapUtil;
import com.ixnoria.firmware.framework.util.RxUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class QRModel extends BaseModel {

    private Context mContext = null;

    private Disposable mCreateDisposable = null;
    private Disposable mSaveDisposable = null;

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        mContext = context;
    }

    /**
     * 生成二维码图片
     *
     * @param content        二维码内容
     * @param size           二维码尺寸
     * @param createListener 结果回调
     */
    public void createBitmap(String content, int size, CreateListener createListener) {
        // Cancels any earlier create so only the latest result reaches a listener.
        RxUtil.dispose(mCreateDisposable);
        mCreateDisposable = Observable.create(emitter -> {
                    // Checked on the io thread when the job runs; the context is null before
                    // onCreate and after onDestroy.
                    if (mContext == null) {
                        emitter.onError(new Throwable("mContext is null"));
                        return;
                    }

                    // Third argument passed as null.
                    Bitmap bitmap = ZxingUtil.encode(content, size, null);
                    emitter.onNext(bitmap);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> createListener.onSuccess((Bitmap) o),
                        e -> createListener.onFailure());
        addDispose(mCreateDisposable);
    }

    /**
     * 图片保存至系统相册
     *
     * @param bitmap       图片位图
     * @param content      保存图片的内容
     * @param saveListener 结果回调
     */
    public void saveBitmap(Bitmap bitmap, String content, SaveListener saveListener) {
        RxUtil.dispose(mSaveDisposable);
        mSaveDisposable = Observable.create(emitter -> {
                    // The name comes from the content's hashCode, so the same content always maps
                    // to the same name, for example "qr_" followed by a possibly negative number.
                    String fileName = "qr_" + content.hashCode();
                    File file = BitmapUtil.saveBitmapToPictures(bitmap, fileName);
                    if (file == null) {
                        emitter.onError(new Throwable("saveBitmapToPictures failed"));
                        return;
                    }
                    // Asks the media scanner to index the new file; this is skipped when the
                    // context is null.
                    broadcastToScanFile(file);
                    emitter.onNext(file);
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> saveListener.onSuccess((File) o),
                        e -> saveListener.onFailure(e.getMessage()));
        addDispose(mSaveDisposable);
    }

    /**
     * 通知系统扫描文件
     *
     * @param file 扫描文件
     */
    private void broadcastToScanFile(File file) {
        if (mContext != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy(Context context) {
        super.onDestroy(context);
        // After this, createBitmap reports failure and saveBitmap no longer sends the scan
        // broadcast.
        mContext = null;
    }

    public interface CreateListener {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    public interface SaveListener {
        void onSuccess(File file);

        void onFailure(String message);
    }
}
