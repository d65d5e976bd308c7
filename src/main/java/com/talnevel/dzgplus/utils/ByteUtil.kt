/*
 * Reads an InputStream to its end in 1024-byte chunks and returns all bytes read as one array. The
 * stream is not closed here, and read errors propagate as IOException.
 */
package com.talnevel.dzgplus.utils

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

object ByteUtil {

    @Throws(IOException::class)
    fun inputStream2Byte(inputStream: InputStream): ByteArray {
        val byteBuffer = ByteArrayOutputStream()
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)
        var len = 0
        // let saves the count into len so the loop can stop on -1 and copy only the bytes filled
        // in this chunk.
        while ((inputStream.read(buffer))
                .let {
                    len = it
                    it != -1
                }
        ) {
            byteBuffer.write(buffer, 0, len)
        }
        return byteBuffer.toByteArray()
    }

}
