/*
 * Decodes QR codes from bitmaps and renders text into a QR bitmap, optionally with a logo drawn at
 * its centre. decode turns the bitmap's ARGB pixels into luminance, binarizes them with a global
 * histogram and runs the QR reader with DECODE_HINTS. encode builds its own hint map, draws the
 * module matrix into a new ARGB_8888 bitmap and passes it to addLogo when a logo is given. Both
 * return null rather than throwing when decoding or encoding fails.
 */
package com.zenvivik.bleclient.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZxingUtil {

    private static final String TAG = "ZxingUtil";

    /**
     * Restricts decoding to QR codes only and reads the payload as UTF-8; every decode call shares
     * this map.
     */
    public static final Map<DecodeHintType, Object> DECODE_HINTS = new EnumMap<>(DecodeHintType.class);
    public static final Map<EncodeHintType, Object> ENCODE_HINTS = new EnumMap<>(EncodeHintType.class);

    static {
        List<BarcodeFormat> formatList = new ArrayList<>();
        formatList.add(BarcodeFormat.QR_CODE);
        DECODE_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, formatList);
        DECODE_HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        ENCODE_HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        ENCODE_HINTS.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    }

    @Nullable
    public static String decode(@NonNull Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, row by row: a 200 x 100 bitmap fills 20000 entries, with a stride
        // equal to the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // The global histogram binarizer picks one black/white threshold for the whole image
        // rather than one per region.
        BinaryBitmap bb = new BinaryBitmap(new GlobalHistogramBinarizer(source));
        try {
            Result result = (new QRCodeReader()).decode(bb, DECODE_HINTS);
            return result.getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            Log.e(TAG, "QR2Text exception: " + e.getMessage());
        }
        return null;
    }

    @Nullable
    public static Bitmap encode(String content, int side, Bitmap logo) {
        Bitmap bitmap = null;
        try {
            // Null or empty content returns null before any encoding work is done.
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // 内容所使用字符集编码，该语句非常重要，如果用到中文，没有该语句很难读出中文内容
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // 设置纠错级别，纠错级别有4级
            // L (7%)、M (15%)、Q (25%)、H (30%)、纠错信息也会存储到二维码中来，所以纠错级别越高纠错信息占用的空间越多，能存储的有用讯息就越少
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            // 设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 3);
            // 生成二维码
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, side, side, hints);

            // The writer fits the code into at least side by side pixels, with the 3-module quiet
            // zone set by MARGIN, so width and height equal side unless the code needs more room.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (bitMatrix.get(x, y)) {
                        // 黑色色块像素设置
                        pixels[x * width + y] = 0xFFFFFFFF;
                    } else {
                        // 白色色块像素设置
                        pixels[x * width + y] = 0x00000000;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // addLogo can return null, and encode then returns that null.
                bitmap = addLogo(bitmap, logo);
            }
        } catch (Exception e) {
            // Any exception from encoding, bitmap creation or addLogo is logged at debug level and
            // turns into null.
            Log.d(TAG, "createBitmapError: " + e.getMessage());
            return null;
        }
        return bitmap;
    }

    private static BitMatrix whiteBorder(BitMatrix matrix, int margin) {
        int tmpM = margin * 2;
        int[] rec = matrix.getEnclosingRectangle();   //获取二维码图案的属性
        int resWidth = rec[2] + tmpM;
        int resHeight = rec[3] + tmpM;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);   // 按照自定义边框生成新的BitMatrix
        resMatrix.clear();
        for (int i = margin; i < resWidth - margin; i++) {   //循环，将二维码图案绘制到新的bitMatrix中
            for (int j = margin; j < resHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int bmpHeight = bitmap.getHeight();
        int bmpWidth = bitmap.getWidth();
        float scaleX = (float) width / bmpWidth;
        float scaleY = (float) height / bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    @Nullable
    private static Bitmap addLogo(Bitmap bitmap, Bitmap logo) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bitmap;
        }
        Bitmap newBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, paint);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newBitmap;
    }
}
