/*
 * Stores app settings and per-account state through SPUtils against the application instance, with
 * each getter reading a key with a default and each setter writing the same key. The gesture login
 * switch, trail display, freeze flag, error count, last timestamp and gesture pattern append the
 * current phone to their key, so they belong to whichever account phone holds. Phone must
 * therefore be set before any of those are read or written. The gesture and the password are
 * stored AES-encrypted under a key derived from the MD5 of an app constant, and are decrypted on
 * read.
 */
package com.talnevel.dzgplus.utils

import android.text.TextUtils
import com.talnevel.baselib.utils.SPUtils
import com.talnevel.baselib.utils.crypt.AES
import com.talnevel.baselib.utils.crypt.CryptUtils
import com.talnevel.dzgplus.global.Constant
import com.talnevel.dzgplus.global.DzgPlusApplication

object AppPrefs {
    val isWelcomeFirst: Boolean
        get() = SPUtils.get(DzgPlusApplication.instance, "WelcomeFirst", true) as Boolean

    val isWelcomeFirstInstall: Boolean
        get() = SPUtils.get(DzgPlusApplication.instance, "WelcomeFirstInstall", true) as Boolean

    /**
     * Every phone-suffixed key below is built from this value, so changing it switches which
     * account's values those properties see; an empty phone makes them share the bare keys.
     */
    var phone: String
        get() = SPUtils.get(DzgPlusApplication.instance, "phone", "") as String
        set(phone) = SPUtils.put(DzgPlusApplication.instance, "phone", phone)

    var isGestureFingerprintLogin: Boolean
        get() = SPUtils.get(DzgPlusApplication.instance, "gestureFingerprintLogin" + phone, false) as Boolean
        set(open) = SPUtils.put(DzgPlusApplication.instance, "gestureFingerprintLogin" + phone, open)

    var isGestureTrailOn: Boolean
        get() = SPUtils.get(DzgPlusApplication.instance, "GestureTrailOn" + phone, false) as Boolean
        set(gestureOn) = SPUtils.put(DzgPlusApplication.instance, "GestureTrailOn" + phone, gestureOn)

    var isFreeze: Boolean
        get() = SPUtils.get(DzgPlusApplication.instance, "freeze" + phone, false) as Boolean
        set(freeze) = SPUtils.put(DzgPlusApplication.instance, "freeze" + phone, freeze)

    /**
     * Starts at 0 when nothing is stored for the current phone.
     */
    var errorCount: Int
        get() = SPUtils.get(DzgPlusApplication.instance, "error_count" + phone, 0) as Int
        set(errorCount) = SPUtils.put(DzgPlusApplication.instance, "error_count" + phone, errorCount)

    var lastTime: Long
        get() = SPUtils.get(DzgPlusApplication.instance, "last" + phone, 0L) as Long
        set(lastTime) = SPUtils.put(DzgPlusApplication.instance, "last" + phone, lastTime)

    var gesture: String
        get() {
            // An empty stored value skips decryption and is returned as is, so an unset gesture
            // reads as an empty string.
            var gesturePwd = SPUtils.get(DzgPlusApplication.instance, "GESTURE" + phone, "") as String

            if (!TextUtils.isEmpty(gesturePwd)) {
                gesturePwd = AES.decryptString(gesturePwd, CryptUtils.encryptToMD5(Constant.App.AES_CONSTANT))
            }
            return gesturePwd
        }
        set(gesture) {
            var gesturePwd = gesture
            // Uses the same derived key the getter decrypts with, so values stored under one
            // Constant.App.AES_CONSTANT cannot be decrypted after that constant changes.
            gesturePwd = AES.encryptString(gesturePwd, CryptUtils.encryptToMD5(Constant.App.AES_CONSTANT))
            SPUtils.put(DzgPlusApplication.instance, "GESTURE" + phone, gesturePwd)
        }

    var password: String
        get() {
            // Unlike the gesture, this key has no phone suffix, so one stored password is shared
            // by all accounts.
            var password = SPUtils.get(DzgPlusApplication.instance, "PassWord", "") as String

            if (!TextUtils.isEmpty(password)) {
                password = AES.decryptString(password, CryptUtils.encryptToMD5(Constant.App.AES_CONSTANT))
            }
            return password
        }
        set(password) {
            var password = password
            password = AES.encryptString(password, CryptUtils.encryptToMD5(Constant.App.AES_CONSTANT))
            SPUtils.put(DzgPlusApplication.instance, "PassWord", password)
        }

    var isVoice: Boolean
        get() = SPUtils.get(DzgPlusApplication.instance, "voice", true) as Boolean
        set(isVoice) = SPUtils.put(DzgPlusApplication.instance, "voice", isVoice)

    fun setWelcomeFirst(isWelcomeFirst: Boolean) {
        SPUtils.put(DzgPlusApplication.instance, "WelcomeFirst", isWelcomeFirst)
    }

    fun setWelcomeFirstInstall(isWelcomeFirst: Boolean) {
        SPUtils.put(DzgPlusApplication.instance, "WelcomeFirstInstall", isWelcomeFirst)
    }

    fun setGestureLockOn(gestureOn: Boolean) {
        SPUtils.put(DzgPlusApplication.instance, "GestureLockOn" + phone, gestureOn)
    }


    var isPrivacyPolicy: Boolean
        get() = SPUtils.get(DzgPlusApplication.instance, "privacyPolicy", false) as Boolean
        set(isPrivacyPolicy) = SPUtils.put(DzgPlusApplication.instance, "privacyPolicy", isPrivacyPolicy)

    var adUrl: String
        get() = SPUtils.get(DzgPlusApplication.instance, "adUrl", "") as String
        set(adUrl) = SPUtils.put(DzgPlusApplication.instance, "adUrl", adUrl)

    var adLinkUrl: String
        get() = SPUtils.get(DzgPlusApplication.instance, "adLinkUrl", "") as String
        set(adLinkUrl) = SPUtils.put(DzgPlusApplication.instance, "adLinkUrl", adLinkUrl)

    /**
     * Returns the stored value's string form, or an empty string when the key is absent, because
     * the default passed is empty.
     */
    fun getStringByKey(key: String): String {
        return SPUtils.get(DzgPlusApplication.instance, key, "").toString()
    }

    fun putStringByKey(key: String, version: String) {
        SPUtils.put(DzgPlusApplication.instance, key, version)
    }
}
