/*
 * Builds JSON request bodies and the signed headers for the cloud API. createRequestBody stamps
 * device fields onto an entity and serialises it with Gson. headers() takes the current HTTP date
 * and signs method, path, body digest, date and sorted query parameters with HMAC-SHA1 under the
 * secret key. It returns Date, Authorization and, when available, Language headers, and the
 * interceptor calls it for each outgoing request.
 */
package com.zenvivik.common.http.request;

import android.text.TextUtils;
import android.util.Log;

import com.zenvivik.common.base.GlobalConfig;
import com.zenvivik.common.util.ResourceUtil;
import com.ixnoria.firmware.framework.http.request.BaseRequestBodyEntity;
import com.ixnoria.firmware.framework.util.DeviceUtil;
import com.ixnoria.firmware.framework.util.MD5Util;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpDate;

import okio.Buffer;

public class RequestFactory {

    private static final String TAG = "RequestFactory";

    private static final String SIGN_PREFIX = "IXNORIA";

    private static final String HMAC_SHA1 = "HmacSHA1";

    private RequestFactory() {
    }

    public static <T> RequestBody createRequestBody(BaseRequestBodyEntity entity) {
        // Overwrites model, OS version, OS type and type on the caller's entity, replacing any
        // values already set there.
        entity.setModel(DeviceUtil.getModel());
        entity.setOsVersion(String.valueOf(DeviceUtil.getOsVersion()));
        entity.setOsType(DeviceUtil.getOsType());
        entity.setType(DeviceUtil.getType());
        return createRequestBody(new Gson().toJson(entity));
    }

    public static RequestBody createRequestBody(String jsonString) {
        // MediaType.parse returns null only for malformed input, and requireNonNull turns that
        // into an immediate NullPointerException.
        return RequestBody.create(
                Objects.requireNonNull(MediaType.parse("application/json")),
                jsonString);
    }

    public static Map<String, String> headers(String access_key, String secret_key, String method, String path, RequestBody body, Map<String, String> params) {
        return headers(access_key, secret_key, method, path, requestBody2String(body), params);
    }

    public static Map<String, String> headers(String access_key, String secret_key, String method, String path, String body, Map<String, String> params) {
        Map<String, String> header = new HashMap<>();
        // The same date string goes into both the Date header and the signed text, so the two
        // always match.
        String date = HttpDate.format(new Date());
        header.put("Date", date);
        String sign = sign(secret_key, method, path, body, date, params);
        // Header value is "IXNORIA <access_key> <sign>", separated by single spaces.
        header.put("Authorization", String.format("%s %s %s", SIGN_PREFIX, access_key, sign));
        String lang = ResourceUtil.getLanguageTag(GlobalConfig.instance().getApp());
        // Language is left out when the tag is null or empty, since TextUtils.isEmpty treats both
        // as empty.
        if (!TextUtils.isEmpty(lang)) {
            header.put("Language", lang);
        }
        return header;
    }

    public static String sign(String secret_key, String method, String path, String body, String date, Map<String, String> params) {
        try {
            String md5 = MD5Util.md5(body);
            String paramString = "";
            // With null or empty params, paramString stays empty and the signed text ends with the
            // date and a trailing newline.
            if (params != null && !params.isEmpty()) {
                Map<String, Object> param_sorted = sortMapByKey(params);
                StringBuilder param_string_builder = new StringBuilder();
                // The counter marks the last entry, which gets no trailing separator
                int count = param_sorted.entrySet().size() - 1;
                for (Map.Entry<String, Object> entry : param_sorted.entrySet()) {
                    // Keys and values are joined raw, with no URL encoding, and a null value
                    // becomes the text null.
                    param_string_builder.append(entry.getKey() + "=" + entry.getValue());
                    if (count > 0) {
                        param_string_builder.append('&');
                    }
                    count--;
                }
                paramString = param_string_builder.toString();
            }
            // Five fields joined by newlines in a fixed order; changing the order or the separator
            // changes every signature.
            String sign_string = method + "\n" + path + "\n" + md5 + "\n" + date + "\n" + paramString;
            // Both getBytes() calls use the platform default charset, which is UTF-8 on Android.
            SecretKeySpec secretKey = new SecretKeySpec(secret_key.getBytes(), HMAC_SHA1);
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(secretKey);
            byte[] mac_data = mac.doFinal(sign_string.getBytes());
            return MD5Util.toHexString(mac_data);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.e(TAG, "sign error", e);
        }
        return "";
    }

    /**
     * 对请求参数 key 以 asc 码从小到大排序
     */
    public static Map<String, Object> sortMapByKey(Map<String, ?> map) {
        // String.compareTo compares UTF-16 code units, so for example "Z" sorts before "a".
        Map<String, Object> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    private static class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    public static String requestBody2String(final RequestBody body) {
        // A null body yields null, which headers() passes straight on to the MD5 step.
        if (body == null) {
            return null;
        }

        final Buffer buffer = new Buffer();

        try {
            // If writing fails, the error is logged and whatever reached the buffer is returned,
            // which may be an empty string.
            body.writeTo(buffer);
        } catch (IOException e) {
            Log.e(TAG, "requestBody2String error", e);
        }

        return buffer.readUtf8();
    }

}
