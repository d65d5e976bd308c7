package com.teltalor.het.tool;

/**
 * Stand-in for the WPP firmware-package decompressor, whose code is not in the tree (the
 * compression format is the reader vendor's): it unpacks nothing and answers -1, so a WPP
 * package is refused as too small (download error -13) instead of being sent half-made.
 */
public class unsUtil {

    public int WppDecompress(byte[] src, int srcLen, byte[] dst, Integer dstLen) {
        return -1;
    }
}
