/*
 * Decodes image bytes with power-of-two downsampling, and re-encodes bitmaps as JPEG, optionally
 * lowering the quality to reach a size target.
 */
package com.talnevel.utilslib.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片解码与压缩
 */
public final class UCompressUtil {
    /** 解码时长边不超过此像素数（按 2 的幂缩小） */
    private static final int MAX_SIDE = 1280;

    private UCompressUtil() {
    }

    /** 按长边不超过 MAX_SIDE 采样解码；不是图片时为 null */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Doubles the sample until the long side fits: a 4000x3000 image gives 4000/1 = 4000,
        // 4000/2 = 2000, then 4000/4 = 1000, which is at most 1280, so sample 4 decodes it at
        // 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** JPEG（质量 100） */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** 逐步降低 JPEG 质量，直到不大于 expectSize KB（质量最低到 10） */
    public static byte[] compressBitmapSize2Bytes(Bitmap bitmap, int expectSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Integer KB division lets anything under (expectSize + 1) * 1024 bytes pass. Quality
        // steps 100, 90 and so on down to 10, and the quality-10 result is returned even if it is
        // still too large.
        while (out.size() / 1024 > expectSize && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public static Bitmap compressBitmapSize2Bitmap(Bitmap bitmap, int expectSize) {
        byte[] bytes = compressBitmapSize2Bytes(bitmap, expectSize);
        // Decoding the JPEG bytes again gives a bitmap of the original pixel size; only the
        // encoding loss from the lowered quality remains.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
