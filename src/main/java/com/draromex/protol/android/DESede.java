/*
 * Provides static DES and two-key 3DES block helpers on the JCE in ECB mode without padding, plus
 * MAC builders. Each MAC builder feeds the result of Util.xor either through encrypt or through a
 * SecurityUtils sub-key, and keeps the first four output bytes. Checkmac returns just those four
 * bytes and calmac appends them to the input. calmac1 also appends four random bytes, which
 * calculateMac can take back to build the same sub-key parameter.
 */
package com.draromex.protol.android;

import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.android.lib.SecurityUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * 独立于协议的通用的DES/3DES加密解密算法
 * 
 */
public class DESede {

	private Logger logger = Logger.getInstance(DESede.class);

	/**
	 * @param argv
	 *            加密输入数据
	 * @param key
	 *            加密密钥
	 * */
	public static byte[] Checkmac(byte[] argv, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		// The encrypted block must be at least 4 bytes for the copy below, so this result has to
		// be a non-empty multiple of 8 bytes.
		argv = Util.xor(argv);

		byte[] MAC = encrypt(argv, key);

		byte[] returnData = new byte[4];
		System.arraycopy(MAC, 0, returnData, 0, 4);

		return returnData;
	}

	public static byte[] calculateMac(byte[] argv, byte[] key, byte[] random) {
		// param is laid out FF 00 r0 r1 r2 r3 AA 55; for example random 12 34 56 78 gives FF 00 12
		// 34 56 78 AA 55. random needs at least four bytes, and only the first four are read.
		byte[] param = new byte[8];
		param[0] = (byte) 0xff;
		param[1] = 0;
		System.arraycopy(random, 0, param, 2, 4);
		param[6] = (byte) 0xaa;
		param[7] = 0x55;
		SecurityUtils su = new SecurityUtils();
		byte[] subKey = su.subKey(key, param);
		argv = Util.xor(argv);
		byte[] MAC = su.encryptoCBCKey2(argv, subKey);
		byte[] returnData = new byte[4];
		System.arraycopy(MAC, 0, returnData, 0, 4);
		return returnData;
	}

	/**
	 * 返回原始数据后附加4字节MAC
	 * 
	 * @param argv
	 *            加密输入数据
	 * @param key
	 *            加密密钥
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws ShortBufferException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * */
	public static byte[] calmac(byte[] argv, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {

		byte[] MAC = encrypt(Util.xor(argv), key);
		// Output is the untouched input followed by the MAC, so a 16-byte argv gives 20 bytes; the
		// MAC is computed over Util.xor(argv), not over argv itself.
		byte[] returnData = new byte[argv.length + 4];
		System.arraycopy(argv, 0, returnData, 0, argv.length);
		System.arraycopy(MAC, 0, returnData, argv.length, 4);

		return returnData;
	}

	/**
	 * 返回原始数据后附加4字节MAC和4字节随机数
	 * 
	 * @param argv
	 *            加密输入数据
	 * @param key
	 *            加密密钥
	 * */
	public static byte[] calmac1(byte[] argv, byte[] key) {
		byte[] param = new byte[8];
		byte[] random = new byte[4];
		param[0] = (byte) 0xff;
		param[1] = 0;

		Random ra = new Random();
		// Each random byte goes both into param[2..5] and into random, so the value appended at
		// the end is exactly what was used to derive subKey.
		for (int i = 0; i < 4; i++) {
			random[i] = param[i + 2] = (byte) (ra.nextInt(255) % 256);
		}
		param[6] = (byte) 0xaa;
		param[7] = 0x55;
		SecurityUtils su = new SecurityUtils();
		byte[] subKey = su.subKey(key, param);
		byte[] MAC = su.encryptoCBCKey2(Util.xor(argv), subKey);

		// Layout is argv, then 4 MAC bytes, then the 4 random bytes; for example 8 bytes in gives
		// 16 out.
		byte[] returnData = new byte[argv.length + 8];
		System.arraycopy(argv, 0, returnData, 0, argv.length);
		System.arraycopy(MAC, 0, returnData, argv.length, 4);
		System.arraycopy(random, 0, returnData, argv.length + 4, 4);
		return returnData;
	}

	/**
	 * @param data
	 *            DES加密原始数据
	 * @param key
	 *            DES加密密钥
	 * */
	public static byte[] encrypt(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		// Only the first 8 bytes of key are used; a shorter key throws
		// ArrayIndexOutOfBoundsException from arraycopy.
		int keyLength = 8;
		byte[] keyData = new byte[keyLength];
		System.arraycopy(key, 0, keyData, 0, keyLength);
		SecretKeySpec deskey = new SecretKeySpec(keyData, "DES");
		// With NOPADDING, data must be a multiple of 8 bytes or doFinal throws
		// IllegalBlockSizeException; the output is then the same length as data.
		Cipher cipher = Cipher.getInstance("DES/ECB/NOPADDING");
		cipher.init(Cipher.ENCRYPT_MODE, deskey);

		byte[] result = new byte[cipher.getOutputSize(data.length)];
		int outLength = cipher.update(data, 0, data.length, result, 0);
		cipher.doFinal(result, outLength);

		return result;
	}

	/**
	 * @param data
	 *            DES解密数据
	 * @param key
	 *            DES解密密钥
	 * */
	public static byte[] decrypt(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		// Same key handling and 8-byte block rule as encrypt.
		int keyLength = 8;
		byte[] keyData = new byte[keyLength];
		System.arraycopy(key, 0, keyData, 0, keyLength);
		SecretKeySpec deskey = new SecretKeySpec(keyData, "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/NOPADDING");
		cipher.init(Cipher.DECRYPT_MODE, deskey);

		byte[] result = new byte[cipher.getOutputSize(data.length)];

		int outLength = cipher.update(data, 0, data.length, result, 0);
		cipher.doFinal(result, outLength);
		return result;
	}

	/**
	 * @param data
	 *            3DES加密原始数据
	 * @param key
	 *            3DES加密密钥
	 * */
	public static byte[] encrypt3(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		int keyLength = 24;
		int keyPostionTwo = 16;
		byte[] keyData = new byte[keyLength];
		// A 16-byte key K1K2 is expanded to K1K2K1 for DESede: bytes 0..15 are copied, then bytes
		// 0..7 again at offset 16. Bytes after 16 are ignored, and fewer than 16 throw.
		System.arraycopy(key, 0, keyData, 0, keyPostionTwo);
		System.arraycopy(key, 0, keyData, keyPostionTwo, 8);
		SecretKeySpec deskey = new SecretKeySpec(keyData, "DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/NOPADDING");
		cipher.init(Cipher.ENCRYPT_MODE, deskey);

		byte[] result = new byte[cipher.getOutputSize(data.length)];
		int outLength = cipher.update(data, 0, data.length, result, 0);
		cipher.doFinal(result, outLength);

		return result;
	}

	/**
	 * @param data
	 *            3DES解密数据
	 * @param key
	 *            3DES解密密钥
	 * */
	public static byte[] decrypt3(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {

		// Builds the same K1K2K1 key as encrypt3, so decrypt3 reverses encrypt3 for the same key.
		int keyLength = 24, keyPostionTwo = 16;
		byte[] keyData = new byte[keyLength];
		System.arraycopy(key, 0, keyData, 0, keyPostionTwo);
		System.arraycopy(key, 0, keyData, keyPostionTwo, 8);
		SecretKeySpec deskey = new SecretKeySpec(keyData, "DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/NOPADDING");
		cipher.init(Cipher.DECRYPT_MODE, deskey);

		byte[] result = new byte[cipher.getOutputSize(data.length)];

		int outLength = cipher.update(data, 0, data.length, result, 0);
		cipher.doFinal(result, outLength);
		return result;
	}
}
