/*
 * Wraps UCompressUtil image steps in RxJava 2 Observables: decode bytes to a Bitmap, optionally
 * shrink it to an expected size, re-encode it to bytes and Base64-encode the result. One shared
 * instance comes from get() through a nested holder class. The toBitmap methods and the expectSize
 * variants of toBytes and toBase64Str put their work inside flatMap, so it runs on subscription
 * and failures arrive as onError. The single-argument toBytes and toBase64Str do all the work at
 * call time and throw ImageCompressException straight to the caller.
 */
package com.talnevel.utilslib.image.compress;

import android.graphics.Bitmap;
import android.util.Base64;

import com.talnevel.utilslib.exception.ImageCompressException;
import com.talnevel.utilslib.tools.UCompressUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Rxjava链式返回结果压缩步骤
 */

public class RxCompress {

    /**
     * Holder class: the instance is created when InnerCompress is first loaded, which happens on
     * the first get() call, and JVM class initialization makes that happen once.
     */
    static class InnerCompress {
        public static final RxCompress innerCompress = new RxCompress();
    }

    private RxCompress() {
    }

    public static RxCompress get() {
        return InnerCompress.innerCompress;
    }

    public Observable<Bitmap> toBitmap(final byte[] bytes){


        // Decoding runs inside flatMap, so nothing happens until subscription; a null Bitmap makes
        // Observable.just throw, which reaches the subscriber as onError.
        return Observable.just(bytes).flatMap(new Function<byte[], ObservableSource<Bitmap>>() {
            @Override
            public ObservableSource<Bitmap> apply(byte[] bytes1) throws Exception {
                return Observable.just(UCompressUtil.decodeSampledBitmapFromByteArray(bytes1));
            }
        });

    }

    /**
     * Chains a second flatMap on the decoded Bitmap, so decoding and shrinking both run at
     * subscription.
     */
    public Observable<Bitmap> toBitmap(final byte[] bytes, final int expectSize){

        return toBitmap(bytes).flatMap(new Function<Bitmap, ObservableSource<Bitmap>>() {
            @Override
            public ObservableSource<Bitmap> apply(Bitmap bitmap) throws Exception {
                return Observable.just(UCompressUtil.compressBitmapSize2Bitmap(bitmap, expectSize));
            }
        });
    }

    public Observable<byte[]> toBytes(byte[] imageBytes){
        // Unlike toBitmap, this decodes immediately, so a failure throws to the caller before any
        // Observable exists.
        Bitmap bitmap= UCompressUtil.decodeSampledBitmapFromByteArray(imageBytes);
        if (bitmap==null){
            throw new ImageCompressException("decode bitmap return null");
        }

        byte[] bytes =UCompressUtil.bitmap2Bytes(bitmap);

        // Only the encoded bytes are returned, so the decoded bitmap is recycled once they exist.
        if (!bitmap.isRecycled()){
            bitmap.recycle();
        }

        if (bytes==null){
            throw new ImageCompressException("bitmap2bytes return null");
        }

        return Observable.just(bytes);
    }

    public Observable<byte[]> toBytes(final byte[] imageBytes, final int expectSize){

        // Lazy like toBitmap: decoding and size compression run when the Observable is subscribed.
        return toBitmap(imageBytes).flatMap(new Function<Bitmap, ObservableSource<byte[]>>() {
            @Override
            public ObservableSource<byte[]> apply(Bitmap bitmap) throws Exception {
                byte[] bytes=UCompressUtil.compressBitmapSize2Bytes(bitmap,expectSize);
                return Observable.just(bytes);
            }
        });
    }

    public Observable<String> toBase64Str(byte[] imageBytes){
        Bitmap bitmap= UCompressUtil.decodeSampledBitmapFromByteArray(imageBytes);
        if (bitmap==null){
            throw new ImageCompressException("decode bitmap return null");
        }

        byte[] bytes =UCompressUtil.bitmap2Bytes(bitmap);

        if (!bitmap.isRecycled()){
            bitmap.recycle();
        }

        if (bytes==null){
            throw new ImageCompressException("bitmap2bytes return null");
        }

        // Same eager decode and encode steps as toBytes(byte[]), followed by a Base64 step checked
        // for null.
        String  base64=byteToBase64(bytes);

        if (base64==null){
            throw new ImageCompressException("bytes2base64 return null");
        }


        return Observable.just(base64);
    }

    public Observable<String> toBase64Str(final byte[] imageBytes, final int expectSize){

        // Reuses toBytes with expectSize, so the Base64 string is built from the size-compressed
        // bytes at subscription time.
        return toBytes(imageBytes,expectSize)
                .flatMap(new Function<byte[], ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(byte[] bytes) throws Exception {
                        return Observable.just(byteToBase64(bytes));
                    }
                });
    }

    /**
     * NO_WRAP keeps the output on one line with no newline characters.
     */
    public static String byteToBase64(byte[] bytes){
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

}
