/*
 * Starts a phone call or an SMS screen for a number once the matching runtime permission is held,
 * and opens a QQ chat when the QQ app is installed. checkPermissAndCall uses the type code to pick
 * the permission, the messages and the intent. If the permission is already held, it launches at
 * once. Otherwise it sets callbacks on the activity and then requests the permission through
 * EasyPermissions. On grant, the callbacks start the intent. On denial, they show a settings
 * dialog or a notice. isQQClientAvailable scans the installed packages for QQ's package name.
 */
package com.talnevel.dzgplus.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.talnevel.dzgplus.R
import com.talnevel.dzgplus.global.DzgPlusApplication
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

object CallService {

    /**
     * RC_SMS and RC_CALL tag the permission requests. RC_SETTINGS tags the app-settings dialog
     * shown after a permanent denial.
     */
    private val RC_SETTINGS = 201
    private val RC_SMS = 202
    private val RC_CALL = 203


    /**
     *
     * @param type 122 拨打电话  123 发送短信
     */
    fun checkPermissAndCall(activity: UenBaseActivity, phoneNum: String, type: Int) {
        val perms: Array<String>
        val rationale: String
        val denied: String
        val requestCode: Int
        val intent: Intent
        // Any type other than 122 or 123 reaches the else branch and returns without doing
        // anything.
        if (122 == type) {
            requestCode = RC_CALL
            perms = arrayOf(Manifest.permission.CALL_PHONE)
            rationale = activity.getString(R.string.rationale_call)
            denied = activity.getString(R.string.denied_call)
            intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNum"))
        } else if (123 == type) {
            requestCode = RC_SMS
            perms = arrayOf(Manifest.permission.SEND_SMS)
            rationale = activity.getString(R.string.rationale_sms)
            denied = activity.getString(R.string.denied_sms)
            // ACTION_SENDTO with an sms URI opens a messaging screen for the number. SEND_SMS is
            // still requested before it starts.
            intent = Intent(Intent.ACTION_SENDTO, Uri.parse("sms://$phoneNum"))
        } else {
            return
        }
        if (!EasyPermissions.hasPermissions(activity, *perms)) {
            // The callbacks are set before requestPermissions is called, so they are already in
            // place when the result arrives.
            activity.setPermissionCallbacks(object : EasyPermissions.PermissionCallbacks {
                override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
                    activity.startActivity(intent)
                }

                override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
                    // If the user chose not to be asked again, only the settings dialog with the
                    // rationale can help. Otherwise a plain notice shows the denial text.
                    if (EasyPermissions.somePermissionPermanentlyDenied(
                            activity,
                            perms
                        )
                    ) {
                        AppSettingsDialog
                            .Builder(activity)
                            .setRationale(rationale)
                            .setTitle("温馨提示")
                            .setNegativeButton("取消")
                            .setPositiveButton("前往设置")
                            .setRequestCode(RC_SETTINGS)
                            .build()
                            .show()
                    } else {
                        AlertDialog.Builder(activity)
                            .setTitle("温馨提示")
                            .setMessage(denied)
                            .setPositiveButton("我知道了", null)
                            .create()
                            .show()
                    }
                }

                override fun onRequestPermissionsResult(
                    requestCode: Int,
                    permissions: Array<String>,
                    grantResults: IntArray
                ) {

                }

            })
            EasyPermissions.requestPermissions(activity, rationale, requestCode, *perms)
        } else {
            activity.startActivity(intent)
        }
    }


    /**
     * 打开qq
     */
    fun openQQ(context: Context, number: String) {
        // Without QQ installed, a short toast is shown on the application context instead of
        // starting the chat.
        if (isQQClientAvailable()) {
            val url = "mqqwpa://im/chat?chat_type=wpa&uin=$number&version=1"
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            Toast.makeText(DzgPlusApplication.application, "本机未安装QQ应用", Toast.LENGTH_SHORT).show()
        }
    }



    /**
     * 判断是否安装QQ
     */
    private fun isQQClientAvailable(): Boolean {
        val pinFo: List<PackageInfo>? = DzgPlusApplication.application.packageManager.getInstalledPackages(0)
        if (pinFo != null) {
            run {
                var i = 0
                val sz = pinFo.size
                while (i < sz) {
                    // The scan stops at the first package whose name matches exactly.
                    if (pinFo[i].packageName == "com.tencent.mobileqq") {
                        return true
                    }
                    i++
                }
            }
        }
        return false
    }

}
