package com.draromex.android.lib;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES with a double-length (16-byte) key: the session key derivation and CBC encryption
 * that frame MACs and PIN blocks use.
 */
public class SecurityUtils {

	/**
	 * Derives a 16-byte session key from a 16-byte key and an 8-byte factor: the factor and its
	 * complement, each encrypted with the key.
	 */
	public byte[] subKey(byte[] key, byte[] factor) {
		byte[] inverse = new byte[8];
		for (int i = 0; i < 8; i++) {
			inverse[i] = (byte) ~factor[i];
		}
		byte[] out = new byte[16];
		System.arraycopy(run("DESede/ECB/NoPadding", key, factor, null), 0, out, 0, 8);
		System.arraycopy(run("DESede/ECB/NoPadding", key, inverse, null), 0, out, 8, 8);
		return out;
	}

	/** 3DES-CBC with a zero IV; data is filled up with zero bytes to a multiple of 8. */
	public byte[] encryptoCBCKey2(byte[] data, byte[] key) {
		int len = (data.length + 7) / 8 * 8;
		byte[] padded = java.util.Arrays.copyOf(data, len == 0 ? 8 : len);
		return run("DESede/CBC/NoPadding", key, padded, new byte[8]);
	}

	private static byte[] run(String transformation, byte[] key16, byte[] data, byte[] iv) {
		try {
			byte[] k = new byte[24];
			System.arraycopy(key16, 0, k, 0, 16);
			System.arraycopy(key16, 0, k, 16, 8);
			Cipher cipher = Cipher.getInstance(transformation);
			SecretKeySpec spec = new SecretKeySpec(k, "DESede");
			if (iv == null) {
				cipher.init(Cipher.ENCRYPT_MODE, spec);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
