/*
 * Builds JSON request bodies and the headers that sign a request. headers() stamps an HTTP-format
 * GMT date, then signs the method, URL, MD5 of the body, that same date string and the key-sorted
 * query string with HMAC-SHA1 under the secret key. The hex result goes into an Authorization
 * header beside the access key, so the Date header always carries the exact string that was
 * signed. A Language header is added only when an app is set and its language tag is non-empty.
 */
package com.ixnoria.firmware.framework.http.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixnoria.firmware.FirmwareConfig;
import com.ixnoria.firmware.framework.util.DeviceUtil;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.framework.util.MD5Util;
import com.ixnoria.firmware.framework.util.ResourceUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

public class RequestFactory {

    private static final String SIGN_PREFIX = "IXNORIA";
    private static final String TAG = "Signature";
    private static final String HMAC_SHA1 = "HmacSHA1";
    private static final TimeZone UTC = TimeZone.getTimeZone("GMT");
    /**
     * SimpleDateFormat keeps mutable state while formatting, so each thread gets its own instance
     * instead of sharing one.
     */
    private static final ThreadLocal<DateFormat> STANDARD_DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {

            return createDateFormat();
        }
    };

    private RequestFactory() {
    }

    public static <T> RequestBody createRequestBody(BaseRequestBodyEntity entity) {
        // These setters change the caller's entity in place, overwriting any device fields it
        // already held before Gson serializes it.
        entity.setModel(DeviceUtil.getModel());
        entity.setOsVersion(String.valueOf(DeviceUtil.getOsVersion()));
        entity.setOsType(DeviceUtil.getOsType());
        entity.setType(DeviceUtil.getType());
        return createRequestBody(new Gson().toJson(entity));
    }

    public static RequestBody createRequestBody(String body) {

        final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        return RequestBody.create(Objects.requireNonNull(MEDIA_TYPE_JSON), body);
    }

    public static Map<String, String> headers(String accessKey, String secretKey, String httpMethod, String url, RequestBody body, Map<String, String> queryParamsMap) {
        // The body is read back to text first, so the signature covers the same bytes the request
        // will send.
        return headers(accessKey, secretKey, httpMethod, url, requestBody2String(body), queryParamsMap);
    }

    public static Map<String, String> headers(String accessKey, String secretKey, String httpMethod, String url, String body, Map<String, String> queryParamsMap) {
        HashMap<String, String> map = new HashMap<>();

        // header: Date
        String date = httpDateFormat(new Date());
        map.put("Date", date);

        // header: Authorization
        String sign = sign(secretKey, httpMethod, url, body, date, queryParamsMap);
        // The header value is three space-separated fields, for example "IXNORIA <accessKey> <hex
        // signature>".
        String authorization = String.format("%s %s %s", SIGN_PREFIX, accessKey, sign);
        map.put("Authorization", authorization);

        // header: Language
        FirmwareConfig.instance().getApp().ifPresent(app -> {
            String languageTag = ResourceUtil.getLanguageTag(app);
            if (!TextUtils.isEmpty(languageTag)) {
                map.put("Language", languageTag);
            }
        });
        return map;
    }

    public static String sign(String secretKey, String method, String url, String body, String date, Map<String, String> queryParamsMap) {
        try {
            String md5 = MD5Util.md5(body);
            //query string
            String qs = "";
            // A null or empty map leaves qs as an empty string, and the signed text then ends with
            // a newline followed by nothing.
            if (null != queryParamsMap && !queryParamsMap.isEmpty()) {
                // Sorting makes the signature independent of the order in which the caller filled
                // the map.
                Map<String, Object> sortedParams = sortMapByKey(queryParamsMap);
                StringBuilder formatParameters = new StringBuilder();
                Set<Map.Entry<String, Object>> entrySet = sortedParams.entrySet();
                // i counts down from the last index so '&' goes between tokens but not after the
                // final one; for example {b=2, a=1} becomes "a=1&b=2".
                int i = entrySet.size() - 1;
                for (Map.Entry<String, Object> entry : entrySet) {
                    String key = entry.getKey();
                    // String.valueOf turns a null value into the text "null" rather than throwing.
                    String value = String.valueOf(entry.getValue());
                    String token = key + "=" + value;
                    formatParameters.append(token);
                    if (i > 0) {
                        formatParameters.append('&');
                    }
                    i--;
                }
                qs = formatParameters.toString();
            }
            // The five parts are joined with single newlines, for example
            // "GET\n<url>\n<md5>\n<date>\n" when there is no query string.
            String toSignature = method + "\n" + url + "\n" + md5 + "\n" + date + "\n" + qs;
            // getBytes() without an argument uses the platform default charset for both the key
            // and the signed text.
            byte[] keyBytes = secretKey.getBytes();
            SecretKeySpec secret = new SecretKeySpec(keyBytes, HMAC_SHA1);
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(secret);
            byte[] toSignatureByte = toSignature.getBytes();
            byte[] sign = mac.doFinal(toSignatureByte);
            return MD5Util.toHexString(sign);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            LogUtil.error(TAG, "sign error", e);
            return "";
        }
    }

    /**
     * 使用 Map按key进行排序
     */
    public static Map<String, Object> sortMapByKey(Map<String, ?> map) {

        // Keys compare by String.compareTo, so order follows UTF-16 code units and is
        // case-sensitive; for example "B" sorts before "a".
        Map<String, Object> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    public static String requestBody2String(RequestBody body) {

        // A null body returns null rather than an empty string, and that null is then passed to
        // the MD5 step.
        if (null == body) {
            return null;
        }
        Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            LogUtil.error(TAG, "requestBody2String error", e);
        }
        return buffer.readUtf8();
    }

    public static String httpDateFormat(Date date) {

        DateFormat dateFormat = STANDARD_DATE_FORMAT.get();
        return (dateFormat == null ? createDateFormat() : dateFormat).format(date);
    }

    private static class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {

            return str1.compareTo(str2);
        }
    }

    private static DateFormat createDateFormat() {

        // HTTP date format, always in GMT
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        dateFormat.setLenient(false);
        dateFormat.setTimeZone(UTC);
        return dateFormat;
    }
}
