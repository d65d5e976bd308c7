package com.talnevel.dzgplus.utils.pic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider

import com.talnevel.dzgplus.global.DzgPlusApplication
import com.yalantis.ucrop.UCrop

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * desc  : 拍照，相册，裁剪相关
 *          !重要！    需要动态获取相机权限，写存储卡权限，如果 Android 7.0 及以上需要配置 FileProvider
 *
 *  在 AndroidManifest 的 application 标签以下配置
 *      <provider
 *      android:name="android.support.v4.content.FileProvider"
 *      android:authorities="com.talnevel.dgj.provider"
 *      android:exported="false"
 *      android:grantUriPermissions="true">
 *          <meta-data
 *              android:name="android.support.FILE_PROVIDER_PATHS"
 *              android:resource="@xml/provider_paths" />
 *      </provider
 *
 *   在 res 下新建 xml 文件，创建 provider_paths.xml 文件，其中指定 ALBUM_NAME 所在的存储路径。
 *
 *   拍照、选图的结果应在 onActivityResult() 中处理，再调用 cropPhoto 进行裁剪，
 *   裁剪结果通过 UCrop.getOutput(data) 获取。
 */

object PhotoUtil {
    /**
     * Evaluated when PhotoUtil is first used, so the application instance must already be set by
     * then.
     */
    private val ALBUM_NAME = DzgPlusApplication.application.packageName + File.separator + "picture"

    /**
     * 获取外部存储中的媒体文件
     *
     * @param fileName：文件名，若没有赋值则使用"IMG_' + timeStamp + '.jpg" 作为文件名
     *
     * @return Uri：Pictures/ALBUM_NAME/fileName 对应的 Uri（7.0 及以上为 FileProvider 的 Uri）
     */
    fun getMediaFileUri(context: Context, fileName: String? = null): Uri? {
        // 获取图片存放目录
        val mediaStorageDir = File(
                android.os.Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ), ALBUM_NAME
        )
        // 目录不存在  且 创建不成功
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) return null
        var mName = fileName
        // 若文件名为空，则生成文件名  IMG_yyyyMMdd_HHmmss.jpg
        if (fileName == null || fileName.isBlank()) {
            // Second resolution: two calls within the same second give the same name, and the
            // later photo overwrites the earlier one.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            mName = "IMG_" + timeStamp + ".jpg"
        }
        // Only the path is built here; the file itself is not created.
        val mediaFile = File(mediaStorageDir.path + File.separator + mName)
        // 7.0 以后  必须使用 FileProvider
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This authority must equal android:authorities of the FileProvider in the manifest,
            // or getUriForFile throws.
            FileProvider.getUriForFile(context, "com.talnevel.dgj.provider", mediaFile)
        } else {
            Uri.fromFile(mediaFile)
        }
    }

    /**
     * 拍照（Activity）
     *
     * 拍照完成后在 onActivityResult 中进行裁剪操作 cropPhoto (Uri 为 拍照时 Uri 指向存储图片的位置)
     */
    fun takePhotoWithSystemIntent(activity: Activity, uri: Uri, resultCode: Int) {
        val takeIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With EXTRA_OUTPUT the camera writes the full image to this uri, so read the photo from
        // the uri, not from the result data.
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        activity.startActivityForResult(takeIntent, resultCode)
    }

    /**
     * 拍照（Fragment）
     *
     * 拍照完成后在 onActivityResult 中进行裁剪操作 cropPhoto (Uri 为 拍照时 Uri 指向存储图片的地址)
     *
     * @param uri : file://XXX/XXX/XXX/XXX.jpg
     */
    fun takePhotoWithSystemIntent(fragment: Fragment, uri: Uri, resultCode: Int) {
        val takeIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        fragment.startActivityForResult(takeIntent, resultCode)
    }

    /**
     * 从相册获取图片地址（Activity）
     *
     */
    fun pickPhotoWithSystemIntent(activity: Activity, resultCode: Int) {
        val intent: Intent
        // ACTION_OPEN_DOCUMENT exists only from API 19; older releases fall back to
        // ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT < 19) {
            intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
        } else {
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
        }
        activity.startActivityForResult(intent, resultCode)
    }

    /**
     * 从相册获取图片地址（Fragment）
     *
     */
    fun pickPhotoWithSystemIntent(fragment: Fragment, resultCode: Int) {
        val intent: Intent
        if (Build.VERSION.SDK_INT < 19) {
            intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
        } else {
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
        }
        fragment.startActivityForResult(intent, resultCode)
    }

    /**
     * 裁剪图片
     *
     * 裁剪后的图片存于 getCacheDir 下，文件名为 fileName
     *
     * @param uri 要裁剪的图片路径  Uri : file://XXX/XXX/XXX/XXX.jpg
     *
     * @param ratioWidth  裁剪框宽度比例
     *
     * @param ratioHeight 裁剪框高度比例
     *
     * @param maxWidth    最大输出图片宽度
     *
     * @param maxHeight   最大输出图片高度
     */
    fun cropPhoto(activity: Activity, uri: Uri, fileName: String, ratioWidth: Float = 1.0f, ratioHeight: Float = 1.0f, maxWidth: Int = 320, maxHeight: Int = 320) {
        // UCrop runs inside this app, so a file Uri into the private cache works on every API
        // level. Reusing fileName overwrites the previous crop. The defaults give a square result
        // of at most 320x320.
        UCrop.of(uri, Uri.fromFile(File(activity.cacheDir, fileName)))
                .withAspectRatio(ratioWidth, ratioHeight)
                .withMaxResultSize(maxWidth, maxHeight)
                .start(activity)
    }
}
