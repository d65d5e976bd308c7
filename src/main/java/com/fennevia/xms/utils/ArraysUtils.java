/*
 * Concatenates two byte arrays, array1 first, into a new array sized to their combined length, and
 * returns null if either input is null.
 */
package com.fennevia.xms.utils;

import java.nio.ByteBuffer;

public class ArraysUtils {

    public static byte[] mergeByteArray(byte[] array1, byte[] array2){
        if (array1 == null || array2 == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(array1.length + array2.length);
        byteBuffer.put(array1);
        byteBuffer.put(array2);
        return byteBuffer.array();
    }
}
