// Stand-in for UpdateAppUtils (teprinciple) UpdateAppActivity: an AlertDialog with the caller's texts; "update" downloads the apk, checks its signature and opens the installer.
package update

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.Toast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class UpdateAppActivity : Activity() {

    private val ui get() = UpdateAppUtils.uiConfig
    private val config get() = UpdateAppUtils.config

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = AlertDialog.Builder(this)
            .setTitle(UpdateAppUtils.updateTitle)
            .setMessage(UpdateAppUtils.updateContent)
            .setCancelable(false)
            .setPositiveButton(ui.updateBtnText, null)
        ui.updateLogoImgRes?.let { builder.setIcon(it) }
        if (!config.force) {
            builder.setNegativeButton(ui.cancelBtnText) { _, _ ->
                if (UpdateAppUtils.onCancelBtnClickListener?.onClick() != true) finish()
            }
        }
        val dialog = builder.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).let { button ->
            ui.updateBtnBgRes?.let { button.setBackgroundResource(it) }
            button.setOnClickListener { onUpdateClick(button) }
        }
    }

    private fun onUpdateClick(button: Button) {
        if (config.checkWifi && !isWifi()) {
            AlertDialog.Builder(this).setMessage("当前不是WiFi网络，是否继续下载？")
                .setPositiveButton(android.R.string.ok) { _, _ -> download(button) }
                .setNegativeButton(android.R.string.cancel, null).show()
        } else {
            download(button)
        }
    }

    @Suppress("DEPRECATION")
    private fun isWifi(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
    }

    private fun download(button: Button) {
        button.isEnabled = false
        Toast.makeText(this, "更新下载中...", Toast.LENGTH_SHORT).show()
        val dir = File(config.apkSavePath.ifEmpty { cacheDir.absolutePath })
        val file = File(dir, config.apkSaveName.ifEmpty { packageName } + ".apk")
        val main = Handler(Looper.getMainLooper())
        // The apk is fetched on a plain background thread that reports no progress, only a toast
        // when it starts, while the library shows download progress as it runs.
        Thread {
            val ok = try {
                dir.mkdirs()
                val connection = URL(UpdateAppUtils.apkUrl).openConnection() as HttpURLConnection
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                connection.disconnect()
                true
            } catch (e: Exception) {
                false
            }
            main.post {
                button.isEnabled = true
                if (!ok) {
                    Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show()
                } else if (config.needCheckMd5 && !sameSignature(file)) {
                    UpdateAppUtils.md5CheckResultListener?.onResult(false)
                } else {
                    if (config.needCheckMd5) UpdateAppUtils.md5CheckResultListener?.onResult(true)
                    install(file)
                }
            }
        }.start()
    }

    @Suppress("DEPRECATION")
    private fun sameSignature(file: File): Boolean {
        val archive = packageManager.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES)
        val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val md5 = { bytes: ByteArray -> MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) } }
        val a = archive?.signatures?.firstOrNull()?.toByteArray() ?: return false
        val b = installed.signatures?.firstOrNull()?.toByteArray() ?: return false
        return md5(a) == md5(b)
    }

    private fun install(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        if (!config.force) finish()
    }
}
