/*
 * Loads the onboarding pages from a bundled JSON asset and publishes them to observers through
 * LiveData. request posts a loading state and drops any earlier load. Then, on an IO thread, it
 * parses the asset into entities, turns each into an image, video or end page item, numbers the
 * kept items and delivers them on the main thread. Failures post an error state instead. The state
 * codes are 100 while loading, 101 with data and 102 on error.
 */
package com.zenvivik.vassistant.model.onboarding;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.zenvivik.common.base.BaseViewModel;
import com.zenvivik.common.util.BitmapUtil;
import com.zenvivik.common.util.ResourceUtil;
import com.ixnoria.firmware.framework.util.RxUtil;
import com.zenvivik.vassistant.bean.item.BaseOBItem;
import com.zenvivik.vassistant.bean.item.OBEndItem;
import com.zenvivik.vassistant.bean.item.OBImageItem;
import com.zenvivik.vassistant.bean.item.OBVideoItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OBModel extends BaseViewModel {
    private final MutableLiveData<OBViewData> mLiveData = new MutableLiveData<>();
    /**
     * Handle of the current load, kept so that a repeated request can cancel the previous one
     * before starting.
     */
    private Disposable mDisposable;
    
    public void request(Context context) {
        mLiveData.postValue(new OBViewData(100));
        // Disposing first means a stale load can no longer overwrite the result of this one.
        RxUtil.dispose(mDisposable);
        addDispose(mDisposable = Observable.create((ObservableOnSubscribe<List<BaseOBItem>>) emitter -> {
            List<OBEntity> entityList = localAssetsData(context);
            if (entityList != null) {
                List<BaseOBItem> itemList = new ArrayList<>(entityList.size());
                // Positions count only kept items, so they stay contiguous: entities image, video
                // with empty url, end give positions 0 and 1.
                int position = 0;
                BaseOBItem item;
                for (OBEntity entity : entityList) {
                    item = obEntity2Item(context, entity);
                    if (item != null) {
                        item.setPosition(position);
                        itemList.add(item);
                        position++;
                    }
                }
                emitter.onNext(itemList);
                emitter.onComplete();
            } else {
                // A null entity list, which localAssetsData returns on any read or parse
                // exception, becomes the 102 error state.
                emitter.onError(new Throwable("OB Entity List is null"));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(itemList -> {
                    OBViewData viewData = new OBViewData(101);
                    viewData.setData(itemList);
                    mLiveData.postValue(viewData);
                }, t -> {
                    t.printStackTrace();
                    mLiveData.postValue(new OBViewData(102));
                }));
    }
    
    /**
     * Maps entity type 1 to an image page, 2 to a video page and 3 to an end page. Any other type,
     * an empty url, or an asset bitmap that fails to load yields null, and the caller drops that
     * entity. Title and content hold resource id names resolved through ResourceUtil.
     */
    private BaseOBItem obEntity2Item(Context context, OBEntity entity) {
        BaseOBItem item = null;
        switch (entity.getType()) {
            case 1: {// Image
                if (!TextUtils.isEmpty(entity.getUrl())) {
                    // Image pages decode their bitmap up front on this background thread, unlike
                    // video pages, which keep only the parsed Uri.
                    Bitmap bmp = BitmapUtil.getBmpFromAssets(context, entity.getUrl());
                    if (bmp != null) {
                        OBImageItem imageItem = new OBImageItem(bmp);
                        imageItem.setBeta(entity.isBeta());
                        if (entity.getTitle() != null) {
                            imageItem.setTitle(ResourceUtil.getStringFromIdName(context, entity.getTitle()));
                        }
                        if (entity.getContent() != null) {
                            imageItem.setContent(ResourceUtil.getStringFromIdName(context, entity.getContent()));
                        }
                        
                        item = imageItem;
                    }
                }
            }
                break;
            case 2: {// Video
                if (!TextUtils.isEmpty(entity.getUrl())) {
                    OBVideoItem videoItem = new OBVideoItem(Uri.parse(entity.getUrl()));
                    videoItem.setBeta(entity.isBeta());
                    if (entity.getTitle() != null) {
                        videoItem.setTitle(ResourceUtil.getStringFromIdName(context, entity.getTitle()));
                    }
                    if (entity.getContent() != null) {
                        videoItem.setContent(ResourceUtil.getStringFromIdName(context, entity.getContent()));
                    }
                    
                    item = videoItem;
                }
            }
                break;
            // End pages take an icon and a title but no content.
            case 3: {// End
                if (!TextUtils.isEmpty(entity.getUrl())) {
                    Bitmap icon = BitmapUtil.getBmpFromAssets(context, entity.getUrl());
                    if (icon != null) {
                        OBEndItem endItem = new OBEndItem(icon);
                        endItem.setBeta(entity.isBeta());
                        if (entity.getTitle() != null) {
                            endItem.setTitle(ResourceUtil.getStringFromIdName(context, entity.getTitle()));
                        }
                        
                        item = endItem;
                    }
                }
            }
                break;
        }
        return item;
    }
    
    /**
     * Reads the JSON array from assets/onboarding/onboarding.json with Gson. Any exception, such
     * as a missing file or malformed JSON, is printed and turned into null.
     */
    private List<OBEntity> localAssetsData(Context context) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<OBEntity>>() {
        }.getType();
        try (InputStream inputStream = context.getAssets().open("onboarding/onboarding.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            return gson.fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public MutableLiveData<OBViewData> liveData() {
        return mLiveData;
    }
}
