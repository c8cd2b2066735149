/*
 * Downloads a URL into a file through Retrofit and RxJava, reporting start, progress and outcome
 * to one shared listener. The constructor builds a client whose download interceptor forwards
 * percentages to that listener. Each download creates the streamed service, maps the body through
 * FileUtil.writeFile and turns the resulting boolean into onSuccess or onFail. rxDownload wraps
 * the same flow in an Observable of RxDownloadState, with a fresh downloader per subscription. The
 * listener field is read at callback time, so it must be set before a download starts for onStart
 * to be seen.
 */
package com.ixnoria.firmware.framework.http.request.download;

import com.ixnoria.firmware.framework.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RxDownloader {

    private static final String TAG = "RxDownloader";
    /**
     * Retrofit needs a base URL. download passes its own URL, so a full URL overrides this one and
     * a relative one is resolved against it.
     */
    private static final String DEFAULT_BASE_URL = "https://www.download.example/";
    /**
     * Applied to the connect timeout only; the other timeouts keep the client defaults.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    private final Retrofit mRetrofit;
    private RxDownloadListener mListener;

    public RxDownloader() {
        // Progress goes from the interceptor callback straight to the listener, outside the Rx
        // chain, so it is not delivered through the observeOn scheduler.
        RxDownloadInterceptor interceptor = new RxDownloadInterceptor(progress -> {
            if (mListener != null) {
                mListener.onProgress(progress);
            }
        });
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(new HttpLoggingInterceptor())
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(DEFAULT_BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Returns the chain with no schedulers and no listener: nothing runs until the caller
     * subscribes, and the caller handles the boolean from writeFile.
     */
    public Observable<Boolean> observable(String url, File dest) {
        return mRetrofit.create(RxDownloadService.class)
                .download(url)
                .map(responseBody -> FileUtil.writeFile(responseBody.byteStream(), dest));
    }

    /**
     * Runs the request and file write on the IO scheduler and delivers results on the Android main
     * thread.
     */
    public Disposable download(String url, File dest) {
        return download(url, dest, Schedulers.io(), AndroidSchedulers.mainThread());
    }

    /**
     * A null scheduler skips that operator, so work and results stay on the subscribing thread;
     * rxDownload relies on this.
     */
    public Disposable download(String url, File dest, Scheduler subscribeOnScheduler, Scheduler observeOnScheduler) {
        Observable<Boolean> observable = mRetrofit.create(RxDownloadService.class)
                .download(url)
                .map(responseBody -> FileUtil.writeFile(responseBody.byteStream(), dest));
        if (subscribeOnScheduler != null) {
            observable = observable.subscribeOn(subscribeOnScheduler);
        }
        if (observeOnScheduler != null) {
            observable = observable.observeOn(observeOnScheduler);
        }
        // onStart fires when the subscription is made, before any bytes arrive.
        return observable
                .doOnSubscribe(disposable -> {
                    if (mListener != null) {
                        mListener.onStart();
                    }
                })
                .subscribe(success -> {
                            if (mListener != null) {
                                if (success) {
                                    mListener.onSuccess();
                                } else {
                                    mListener.onFail("");
                                }
                            }
                        }
                        , e -> {
                            if (mListener != null) {
                                mListener.onFail(e.getMessage());
                            }
                        }
                );
    }

    /**
     * Replaces the one listener shared by every download on this instance, including downloads
     * already running.
     */
    public void setListener(RxDownloadListener listener) {
        this.mListener = listener;
    }

    /**
     * Maps the callbacks to START, DOWNLOADING, SUCCESS and FAILURE states. A failure also ends
     * the stream with onComplete rather than onError, so subscribers must inspect the last state.
     */
    public static Observable<RxDownloadState> rxDownload(String url, File dest) {
        return Observable.create(emitter -> {
            RxDownloader downloader = new RxDownloader();
            downloader.setListener(new RxDownloadListener() {
                @Override
                public void onStart() {
                    emitter.onNext(new RxDownloadState(RxDownloadState.START));
                }

                @Override
                public void onProgress(int progress) {
                    emitter.onNext(RxDownloadState.downloading(progress));
                }

                @Override
                public void onSuccess() {
                    RxDownloadState rxDownloadState = new RxDownloadState(RxDownloadState.SUCCESS);
                    rxDownloadState.setDest(dest);
                    emitter.onNext(rxDownloadState);
                    emitter.onComplete();
                }

                @Override
                public void onFail(String desc) {
                    RxDownloadState rxDownloadState = new RxDownloadState(RxDownloadState.FAILURE);
                    rxDownloadState.setDest(dest);
                    emitter.onNext(rxDownloadState);
                    emitter.onComplete();
                }
            });
            // No schedulers are applied here; the caller chooses them on the returned Observable.
            downloader.download(url, dest, null, null);
        });
    }
}
