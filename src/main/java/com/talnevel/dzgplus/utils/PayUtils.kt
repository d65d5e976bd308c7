package com.talnevel.dzgplus.utils

/**
 * Checks on the card data of a payment.
 */
object PayUtils {

    /**
     * The IC data (field 55) a contactless card gave: hex that reads through as BER-TLV (tag,
     * length, value) to its end.
     */
    fun quickPayContactLessCheckIcData(icData: String?): Boolean {
        if (icData == null || icData.isEmpty() || icData.length % 2 != 0 || !icData.matches(Regex("[0-9A-Fa-f]+"))) return false
        val bytes = icData.chunked(2).map { it.toInt(16) }
        var i = 0
        while (i < bytes.size) {
            // tag: one byte, more while the low five bits are all set and then while bit 8 is set
            if (bytes[i] and 0x1F == 0x1F) {
                do { i++ } while (i < bytes.size && bytes[i] and 0x80 != 0)
            }
            i++
            if (i >= bytes.size) return false
            var length = bytes[i++]
            if (length and 0x80 != 0) {
                val count = length and 0x7F
                if (count == 0 || count > 3 || i + count > bytes.size) return false
                length = 0
                repeat(count) { length = length * 256 + bytes[i++] }
            }
            i += length
            if (i > bytes.size) return false
        }
        return true
    }
}
