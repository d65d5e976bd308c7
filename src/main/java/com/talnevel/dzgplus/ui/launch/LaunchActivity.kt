/*
 * Runs the startup screen: the logo fades in and, once the fade ends, a version check is sent to
 * the server. A successful reply rewrites the shared HTTP configuration and then either opens the
 * update dialog or goes on to privacy consent and the next screen. A failed reply either blocks
 * the app with a dialog for server code "66", or rewrites the configuration and retries once. The
 * privacy consent and first-install flags in AppPrefs decide where next() leads, and the update
 * library is released when the activity is destroyed.
 */
package com.talnevel.dzgplus.ui.launch

import android.animation.Animator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.widget.Toast
import com.talnevel.baselib.net.config.HttpConfig
import com.talnevel.baselib.net.config.HttpConfigHolder
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.dzgplus.AppConstants
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.cache.AppConfig
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.model.VersionModel
import com.talnevel.dzgplus.data.response.VersionInfoResponse
import com.talnevel.dzgplus.global.H5Launcher
import com.talnevel.dzgplus.global.AppConstants.DeviceInfo
import com.talnevel.dzgplus.ui.listener.SimpleAnimatorListener
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.ui.webview.AppUrls
import com.talnevel.dzgplus.utils.AppExitHandler
import com.talnevel.dzgplus.utils.AppPrefs
import com.talnevel.dzgplus.utils.view.ActivityColorUtils
import com.talnevel.dzgplus.widget.dialog.CommonDialog
import com.talnevel.dzgplus.widget.dialog.privacy.PrivacyPolicyDialog
import com.talnevel.utilslib.util.RootUtils
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.launch_activity.*
import org.jetbrains.anko.startActivity
import kotlin.system.exitProcess
import listener.Md5CheckResultListener
import listener.OnBtnClickListener
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

class LaunchActivity : UenBaseActivity() {
    private val versionModel: VersionModel by lazy { VersionModel(this) }

    private var netConfig: HttpConfig? = null
    /**
     * Counts failed version requests for the activity's lifetime. onError raises it before
     * deciding whether to retry, so the first failure (count 1) retries once and the second
     * failure (count 2) stops the retries.
     */
    private var count = 0
    private var session = ""
    /**
     * Holds the uptime stamps of the last five logo clicks, oldest first, for detectRapidClicks.
     */
    private var mHits = LongArray(5)

    init {
        netConfig = HttpConfigHolder.getConfig()
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The light status bar flag is set before super.onCreate, and only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBar(false)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * The version check does not start when the screen opens; it waits for the end of the
     * one-second logo fade-in. The root warning is only a toast and does not block startup.
     */
    override fun init() {
        // root
        if (RootUtils.isRoot()) {
            val toast = Toast.makeText(this, "您的手机已进行过ROOT，可能存在安全风险", Toast.LENGTH_SHORT)
            toast.show()
        }

        // appear animator
        ivLogo.animate().alpha(1F).setDuration(1000L).setListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animator: Animator) {
                checkVersionWithProgress()
            }
        }).start()
        // end animator

        ivLogo.setOnClickListener {
            detectRapidClicks()
        }
    }

    //agreement
    private fun showPrivacyPolicy() {
        val privacyPolicyDialog = PrivacyPolicyDialog.newInstance()
        privacyPolicyDialog.setListener(object : PrivacyPolicyDialog.PrivacyPolicyListener {
            override fun onRegisterAgreementClick() {
                H5Launcher.INSTANCE.openWebPage(
                    this@LaunchActivity,
                    "注册协议",
                    AppConstants.getAgreementUrl()
                )
            }

            override fun onPrivacyPolicyClick() {
                H5Launcher.INSTANCE.openWebPage(this@LaunchActivity, "隐私政策", AppUrls.INSTANCE.privacyUrl)
            }

            // Agreeing stores the consent so that later launches skip this dialog, then goes on
            // through next().
            override fun confirm() {
                AppPrefs.isPrivacyPolicy = true
                next()
            }

            // Declining stores the refusal, runs the app exit handler, releases AppConfig and ends
            // the process, so the app cannot be used without consent.
            override fun cancel() {
                AppPrefs.isPrivacyPolicy = false
                AppExitHandler.exit()
                AppConfig.release()
                exitProcess(0)
            }
        })
        privacyPolicyDialog.show(supportFragmentManager,"TAG")
    }

    //check version
    private fun checkVersionWithProgress() {
        fetchVersionInfo(true)
    }

    /**
     * showHud pairs showLoading in onSubscribe with dismissLoading in onSuccess and onError; both
     * callers pass true.
     */
    private fun fetchVersionInfo(showHud: Boolean) {
        val data = ParamServiceProvider.instance.getParamService()
            .buildParams(
                "199015",
                "1",
                "klhb",
                DeviceInfo.INSTANCE.appVersion,
                session
            )
        versionModel.getVersionInfo(
            data,
            object : ResponseCallback<VersionInfoResponse> {
                @Suppress("NON_EXHAUSTIVE_WHEN")
                override fun onSuccess(data: VersionInfoResponse) {
                    // dismiss
                    if (showHud) dismissLoading()

                    // switch data port
                    var netConfig = HttpConfigHolder.getConfig()
                    try {
                        netConfig?.setBaseUrl("https://gateway.example")
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                    netConfig?.setHost("gateway.example")
                    netConfig?.setConnectTimeout(-1)
                    netConfig?.setReadTimeout(-1)
                    HttpConfigHolder.setConfig(this@LaunchActivity, netConfig)

                    // A state value that matches none of these branches does nothing, and the
                    // activity stays on the logo.
                    when (data.getState()) {  // 非强制，强制，没有更新
                        "0" -> {
                            // update
                            showUpdateDialog(data)
                        }
                        "1" -> {
                            // update
                            showUpdateDialog(data)
                        }
                        "2" -> {
                            if (!AppPrefs.isPrivacyPolicy) {
                                showPrivacyPolicy()
                            } else {
                                next()
                            }
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    if (showHud) showLoading()
                }

                override fun onError(throwable: ApiException) {
                    // dismiss
                    if (showHud) dismissLoading()
                    // The counter goes up before the code "66" check, so a "66" failure also
                    // counts as an attempt.
                    count += 1
                    val serverException=throwable.cause
                    if (serverException is ServerException){
                        // The code is compared as a string. Both dialog buttons finish the
                        // activity, and the return skips the config rewrite and the retry.
                        if (serverException.getCode()=="66"){
                            CommonDialog.newInstance()
                                .setMessage("App存在风险,请重新下载")
                                .setConfirmText("确定")
                                .setListener(object : CommonDialog.ConfirmListener{
                                    override fun confirm() {
                                        finish()
                                    }

                                    override fun cancel() {
                                        finish()
                                    }
                                }).show(supportFragmentManager, "LaunchActivity")
                            return
                        }
                    }

                    // data port config
                    var netConfig = HttpConfigHolder.getConfig()
                    try {
                        netConfig?.setBaseUrl("https://gateway.example")
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                    netConfig?.setHost("gateway.example")
                    netConfig?.setConnectTimeout(-1)
                    netConfig?.setReadTimeout(-1)
                    HttpConfigHolder.setConfig(this@LaunchActivity, netConfig)

                    // The retry passes through onSubscribe again, so the loading indicator shows
                    // again.
                    if (count <= 1) {
                        fetchVersionInfo(true)
                    }
                }

            }
        )
    }

    @Suppress("DEPRECATION")
    private fun detectRapidClicks() {
        // Shifts the stamps one place toward the front, dropping the oldest so the newest click
        // can go into the last slot.
        System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
        mHits[mHits.size - 1] = SystemClock.uptimeMillis()
        // Five clicks at 0, 200, 400, 600 and 800 ms give 800 − 0 = 800 ≤ 1000, so the window is
        // cleared and counting starts over; no other action follows in this method.
        if (SystemClock.uptimeMillis() - mHits[0] <= 1000) {
            mHits = LongArray(5)
        }
    }

    //update
    private fun showUpdateDialog(data: VersionInfoResponse) {
        val uiConfig = UiConfig()
        uiConfig.uiType = "PLENTIFUL"
        uiConfig.cancelBtnText = "暂不更新"
        uiConfig.updateLogoImgRes = R.drawable.ic_update
        uiConfig.updateBtnBgRes = R.drawable.shape_update
        uiConfig.titleTextColor = (ActivityColorUtils.getColor(this, R.color.text_common))
        uiConfig.titleTextSize = 18F
        uiConfig.contentTextColor = (ActivityColorUtils.getColor(this, R.color.text_common))

        val dialogConfig = UpdateConfig()
        // Only state "1" makes the update forced; for state "0" the user can still cancel and
        // continue.
        dialogConfig.force = data.getState() == "1"
        dialogConfig.needCheckMd5 = true
        dialogConfig.checkWifi = true
        dialogConfig.notifyImgRes = R.mipmap.ic_launcher
        // The APK is saved under the app-specific external directory "apk", with a name made of a
        // fixed prefix plus the server's version name.
        val savePath = getExternalFilesDir("apk")!!.absolutePath
        dialogConfig.apkSavePath = savePath
        dialogConfig.apkSaveName = "klhb_${data.getVersionName()}"

        UpdateAppUtils.getInstance()
            .apkUrl(data.getDownloadUrl()?:"")
            .updateTitle("发现新版本V${data.getVersionName()}")
            .updateContent(data.getVersionDetail().toString())
            .updateConfig(dialogConfig)
            .uiConfig(uiConfig)
            .setCancelBtnClickListener(object : OnBtnClickListener {
                // Cancelling waits 500 ms and then takes the same consent-or-next branch that
                // state "2" takes directly.
                override fun onClick(): Boolean {
                    Handler().postDelayed({
                        if (!AppPrefs.isPrivacyPolicy) {
                            showPrivacyPolicy()
                        } else {
                            next()
                        }
                    }, 500)
                    return false
                }
            })
            .setMd5CheckResultListener(object : Md5CheckResultListener {
                // Only a failed MD5 check acts here: after 500 ms it shows a mismatch toast and
                // finishes the activity. A passing check is left to the library.
                override fun onResult(signature: Boolean) {
                    if (!signature) {
                        Handler().postDelayed({
                            val toast =
                                Toast.makeText(applicationContext, "下载文件签名不一致", Toast.LENGTH_SHORT)
                            toast.show()
                            finish()
                        }, 500)
                    }
                }
            })
            .update()
    }

    /**
     * proceed to next
     */
    private fun next() {
        // The first-install flag chooses FlashActivity, otherwise AdActivity. finish() then
        // removes the launch screen from the back stack in both cases.
        if (AppPrefs.isWelcomeFirstInstall) {
            startActivity<FlashActivity>()
        } else {
            startActivity<AdActivity>()
        }
        finish()
    }

    override fun getLayoutId(): Int = R.layout.launch_activity

    override fun initData() {}

    override fun onDestroy() {
        super.onDestroy()
        // Releases the update library's singleton, which showUpdateDialog configured with
        // listeners tied to this activity.
        UpdateAppUtils.release()
    }
}
