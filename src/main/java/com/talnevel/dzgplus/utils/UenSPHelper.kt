/*
 * Persists app settings and per-account login state through SPUtil, and every call passes the
 * application context from DzgPlusApplication. Several properties build their key by appending the
 * current userPhone to a fixed prefix. userPhone must therefore be written before those properties
 * are used for an account, and changing it switches them all to another account's values. The two
 * password properties are AES-encrypted on write and decrypted on read, with a key derived as the
 * MD5 of Constant.App.AES_CONSTANT. H5 page versions use a caller-supplied key with no prefix.
 */
package com.talnevel.dzgplus.utils

import android.text.TextUtils

import com.talnevel.baselib.utils.SPUtils as SPUtil
import com.talnevel.baselib.utils.crypt.AES
import com.talnevel.baselib.utils.crypt.CryptUtils
import com.talnevel.dzgplus.global.Constant
import com.talnevel.dzgplus.global.DzgPlusApplication

/**
 * 应用配置存取单例
 */
object UenSPHelper {

    /**
     * Keys without a phone suffix are used as-is; per-account keys are concatenated with
     * userPhone, e.g. KEY_GESTURE_FREEZE with phone "abc" gives "freezeabc".
     */
    private const val KEY_APP_FIRST = "WelcomeFirst"
    private const val KEY_USER_PHONE = "phone"
    private const val KEY_GESTURE_LOCK = "GestureLockOn"
    private const val KEY_FINGERPRINT_LOGIN = "gestureFingerprintLogin"
    private const val KEY_GESTURE_TRAIL = "GestureTrailOn"
    private const val KEY_GESTURE_FREEZE = "freeze"
    private const val KEY_GESTURE_ERROR_COUNT = "error_count"
    private const val KEY_LAST_LOGIN = "last"
    private const val KEY_GESTURE_PWD_STR = "GESTURE"
    private const val KEY_LOGIN_PWD_STR = "PassWord"
    private const val KEY_VOICE_SWITCH = "voice"
    private const val KEY_AGREE_PRIVACY_POLICY = "privacyPolicy"
    private const val KEY_AD_URL = "adUrl"
    private const val KEY_AD_LINK_URL = "adLinkUrl"

    /**
     * Defaults to true when nothing is stored, so a fresh install reads true until a caller writes
     * false.
     */
    var isAppFirstIn
        //是否第一次安装
        get() = SPUtil.get(DzgPlusApplication.application, KEY_APP_FIRST, true) as Boolean
        set(isApp) = SPUtil.put(DzgPlusApplication.application, KEY_APP_FIRST, isApp)

    /**
     * Empty string when unset; the per-account keys then reduce to their bare prefix, e.g. just
     * "freeze".
     */
    var userPhone
        get() = SPUtil.get(DzgPlusApplication.application, KEY_USER_PHONE, "") as String
        set(phone) = SPUtil.put(DzgPlusApplication.application, KEY_USER_PHONE, phone)

    var loginWithGesture
        //手势登录是否开启
        get() = SPUtil.get(DzgPlusApplication.application, KEY_GESTURE_LOCK + userPhone, false) as Boolean
        set(switch) = SPUtil.put(DzgPlusApplication.application, KEY_GESTURE_LOCK + userPhone, switch)

    var loginWithFingerPrint
        //指纹登录是否开启
        get() = SPUtil.get(DzgPlusApplication.application, KEY_FINGERPRINT_LOGIN + userPhone, false) as Boolean
        set(switch) = SPUtil.put(DzgPlusApplication.application, KEY_FINGERPRINT_LOGIN + userPhone, switch)

    var showGestureTrail
        //手势轨迹是否开启
        get() = SPUtil.get(DzgPlusApplication.application, KEY_GESTURE_TRAIL + userPhone, false) as Boolean
        set(switch) = SPUtil.put(DzgPlusApplication.application, KEY_GESTURE_TRAIL + userPhone, switch)

    var isGestureFreeze
        //手势是否冻结
        get() = SPUtil.get(DzgPlusApplication.application, KEY_GESTURE_FREEZE + userPhone, false) as Boolean
        set(isFreeze) = SPUtil.put(DzgPlusApplication.application, KEY_GESTURE_FREEZE + userPhone, isFreeze)

    /**
     * The `as Int` cast throws ClassCastException if a value of another type was saved under this
     * key; 0 when nothing is stored for this account.
     */
    var gestureErrorCount
        //手势错误次数
        get() = SPUtil.get(DzgPlusApplication.application, KEY_GESTURE_ERROR_COUNT + userPhone, 0) as Int
        set(count) = SPUtil.put(DzgPlusApplication.application, KEY_GESTURE_ERROR_COUNT + userPhone, count)

    /**
     * 0L when no login time is stored for the current account.
     */
    var lastLoginTime
        //上次登录时间
        get() = SPUtil.get(DzgPlusApplication.application, KEY_LAST_LOGIN + userPhone, 0L) as Long
        set(lastTime) = SPUtil.put(DzgPlusApplication.application, KEY_LAST_LOGIN + userPhone, lastTime)

    var gesturePwdStr: String
        //当前登录账号手势密码（为空时不解密）
        get() {
            // Reads the stored ciphertext under the phone-suffixed key; empty means no gesture
            // password is saved for this account.
            val value = SPUtil.get(DzgPlusApplication.application, KEY_GESTURE_PWD_STR + userPhone, "") as String
            // An empty value is returned unchanged without decrypting; otherwise the AES key is
            // recomputed as the MD5 of AES_CONSTANT on each read and must match the one the setter
            // used.
            return if (TextUtils.isEmpty(value)) value else AES.decryptString(value, CryptUtils.encryptToMD5(Constant.App.AES_CONSTANT))
        }
        set(pwdStr) = SPUtil.put(DzgPlusApplication.application, KEY_GESTURE_PWD_STR + userPhone, AES.encryptString(pwdStr, CryptUtils.encryptToMD5(Constant.App.AES_CONSTANT)))

    var loginPwdStr: String
        //当前登录账号密码（为空时不解密）
        get() {
            // Unlike the gesture password, this key has no phone suffix, so one login password is
            // kept whichever account is current.
            val value = SPUtil.get(DzgPlusApplication.application, KEY_LOGIN_PWD_STR, "") as String
            return if (TextUtils.isEmpty(value)) value else AES.decryptString(value, CryptUtils.encryptToMD5(Constant.App.AES_CONSTANT))
        }
        set(pwdStr) = SPUtil.put(DzgPlusApplication.application, KEY_LOGIN_PWD_STR, AES.encryptString(pwdStr, CryptUtils.encryptToMD5(Constant.App.AES_CONSTANT)))

    var voiceIsOpen
        //语音功能是否开启
        get() = SPUtil.get(DzgPlusApplication.application, KEY_VOICE_SWITCH, true) as Boolean
        set(isOpen) = SPUtil.put(DzgPlusApplication.application, KEY_VOICE_SWITCH, isOpen)

    var privacyPolicy
        //是否同意根据隐私政策
        get() = SPUtil.get(DzgPlusApplication.application, KEY_AGREE_PRIVACY_POLICY, false) as Boolean
        set(isOpen) = SPUtil.put(DzgPlusApplication.application, KEY_AGREE_PRIVACY_POLICY, isOpen)

    var adUrl
        //广告图URL
        get() = SPUtil.get(DzgPlusApplication.application, KEY_AD_URL, "") as String
        set(isOpen) = SPUtil.put(DzgPlusApplication.application, KEY_AD_URL, isOpen)

    var adLinkUrl
        //广告链接URL
        get() = SPUtil.get(DzgPlusApplication.application, KEY_AD_LINK_URL, "") as String
        set(isOpen) = SPUtil.put(DzgPlusApplication.application, KEY_AD_LINK_URL, isOpen)

    /**
     * Uses toString() rather than a cast, so a non-String stored value is converted instead of
     * throwing; the key is used verbatim and shares the store with the fixed keys above.
     */
    fun getH5PageVersion(key: String) = SPUtil.get(DzgPlusApplication.application, key, "").toString()

    fun setH5PageVersion(key: String, version: String) {
        SPUtil.put(DzgPlusApplication.application, key, version)
    }
}
