/*
 * Helpers for the push client: hex encoding of byte arrays, MD5 digests of UTF-8 strings, a
 * connectivity check, and saving server and user settings to shared preferences. convert() builds
 * hex text from convertDigit, while md5() formats digits with Character.forDigit; both emit two
 * lowercase characters per byte.
 */
package com.talnevel.dzgplus.service.ddpush

import android.content.Context
import android.net.ConnectivityManager
import java.nio.charset.Charset
import java.security.MessageDigest

object Util {
    /**
     * Only the low four bits of value are used, so 0x1F and -1 both give 'f'.
     */
    fun convertDigit(value: Int): Char {
        var value = value
        value = value and 15
        return if (value >= 10) {
            (value - 10 + 97).toChar()
        } else {
            (value + 48).toChar()
        }
    }

    /**
     * 字节数组转16进制字符串
     * @param bytes
     * @return
     */
    fun convert(bytes: ByteArray): String {
        val buf = StringBuffer(bytes.size * 2)
        var pos = 0
        while (pos < bytes.size) {
            // Example: byte 0xA5 is -91. -91 shr 4 is -6, which masks to 10 and gives 'a', and -91
            // and 15 is 5, so the pair is "a5".
            buf.append(convertDigit(bytes[pos].toInt() shr 4))
            buf.append(convertDigit(bytes[pos].toInt() and 15))
            ++pos
        }
        val s = buf.toString()
        return s
    }

    /**
     * 字节数组转16进制字符串
     * @param bytes
     * @param pos
     * @param len
     * @return
     */
    fun convert(bytes: ByteArray, pos: Int, len: Int): String {
        val buf = StringBuffer(len * 2)
        var p = pos
        // Encodes bytes[pos] through bytes[pos + len - 1]; len 0 returns an empty string, and an
        // end past the array throws ArrayIndexOutOfBoundsException.
        val j = pos + len
        while (p < j) {
            buf.append(convertDigit(bytes[p].toInt() shr 4))
            buf.append(convertDigit(bytes[p].toInt() and 15))
            ++p
        }
        val s = buf.toString()
        return s
    }

    /**
     * 字符转MD5
     * @param encryptStr
     * @return
     * @throws NoSuchAlgorithmException
     */
    @Throws(Exception::class)
    fun md5Byte(encryptStr: String): ByteArray {
        // The text is encoded as UTF-8 before hashing, so the bytes hashed do not depend on the
        // platform default charset.
        val md = MessageDigest.getInstance("MD5")
        md.update(encryptStr.toByteArray(Charset.forName("UTF-8")))
        val bs = md.digest()
        return bs
    }

    /**
     * 字符转MD5十六进制字符串
     * @param encryptStr
     * @return
     * @throws NoSuchAlgorithmException
     */
    @Throws(Exception::class)
    fun md5(encryptStr: String): String {
        val md = MessageDigest.getInstance("MD5")
        md.update(encryptStr.toByteArray(Charset.forName("UTF-8")))
        val bytes = md.digest()
        val result = StringBuffer()
        var i = 0

        while (i < bytes.size) {
            // Masking with 240 before ushr gives the high nibble as 0..15, so the 16-byte digest
            // becomes 32 lowercase characters, the same text as convert(md5Byte(s)).
            result.append(Character.forDigit((bytes[i].toInt() and 240).ushr(4), 16))
            result.append(Character.forDigit(bytes[i].toInt() and 15, 16))
            ++i
        }

        val s = result.toString()
        return s
    }

    /**
     * 获取网络状态
     * @param context
     * @return
     */
    fun hasNetwork(context: Context): Boolean {
        val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo = connectivityManager.activeNetworkInfo
        // A null activeNetworkInfo means there is no active network, and the function returns
        // false.
        return activeNetInfo != null && activeNetInfo.isConnected
    }

    fun initPushConfig(context: Context, username: String, ip: String, port: String, pushPort: String) {
        val preferences = context.getSharedPreferences(Params.DEFAULT_PRE_NAME, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString(Params.SERVER_IP, ip)
        editor.putString(Params.SERVER_PORT, port)
        editor.putString(Params.PUSH_PORT, pushPort)
        editor.putString(Params.USER_NAME, username)
        // Both packet counters are reset to "0" each time the config is written.
        editor.putString(Params.SENT_PKGS, "0")
        editor.putString(Params.RECEIVE_PKGS, "0")
        editor.apply()
    }
}
