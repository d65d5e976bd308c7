/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. Ciphertext is carried as
 * Base64 in which '+' becomes '-' and '/' becomes '_'. A text key becomes a 16-byte or longer AES
 * key through getAesKey. encodeByAes and decryptByAes are inverse paths: key, cipher, then Base64
 * out, or Base64 in, cipher, then text.
 */
package com.talnevel.baselib.utils.crypt;

import com.talnevel.baselib.sun.misc.BASE64Decoder;
import com.talnevel.baselib.sun.misc.BASE64Encoder;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SafeUrlCrypt {

	private static final String ALGORITHM = "AES";      //加密算法。值为AES表示使用的是AES加密算法。AES加密方式
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";  //指定填充模式
	private static final String DEFUALT_ENCODING = "UTF8";  //默认编码

	public static boolean initialized = false;

	//AES是加密方式 ECB是工作模式 PKCS5Padding是填充模式
	public static String KEY = "YOUR_AES_KEY";

	public static void main(String[] args) {
		try {
			String descrept =  decryptByAes("hDiu7gxCc-Gx5I5PCKNe4fFAT7nzNCcsB2pbTCmjulrbP2HNra4maMXvU19Ddwnd_JqYRZOfdkyzDAVhVEFkLel75povNYQjE9xAQeaiX1J=", "YOUR_AES_KEY");
			System.out.println("descrypt=" + descrept);
			String encryte = encodeByAes(
					"{\"custid\":\"21119\",\"nickname\":\"TestUser\",\"status\":\"1\",\"controller\":\"Cust\"}", "YOUR_AES_KEY");
			System.out.println("encode=" + encryte);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A key under 16 characters is copied into a zeroed 16-byte array, so "abc" gives its 3 bytes
	 * followed by 13 zero bytes; a longer key is used as its raw bytes.
	 */
	public static SecretKeySpec getAesKey(String reqKey) {
		SecretKeySpec key = null;
		// 不足16位的密钥用0补齐到16字节
		if (reqKey.length() < 16) {
			byte[] newkey = new byte[16];
			for (int i = 0; i < reqKey.getBytes().length; i++) {
				newkey[i] = reqKey.getBytes()[i];
			}
			key = new SecretKeySpec(newkey, ALGORITHM);
		} else {
			key = new SecretKeySpec(reqKey.getBytes(), ALGORITHM);
		}
		return key;
	}

	/**
	 * The plaintext is encoded as UTF-8 before encryption; any failure is printed and yields ""
	 * instead of an exception.
	 */
	public static String encodeByAes(String sSrc, String reqKey) {
		SecretKeySpec key = getAesKey(reqKey);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
			return safeUrlBase64Encode(encrypted);// 此处使用Base64做转码功能
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Both the Base64 decoding and the cipher step report failure by returning null, so callers
	 * must check for null rather than catch.
	 */
	public static String decryptByAes(String sSrc, String reqKey) {
		try {
			SecretKeySpec key = getAesKey(reqKey);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			// 先用base64解码
			byte[] encrypted1 = safeUrlBase64Decode(sSrc);
			try {
				byte[] original = cipher.doFinal(encrypted1);
				String originalString = new String(original);
				return originalString;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

// BASE64结果中的+和/不是URL安全字符，在URL传送数据时，将+用-替换，/用_替换

	/**
     * 进行URL安全的BASE64Encode
     * 
     * @param data
     * @return
     */
    public static String safeUrlBase64Encode(byte[] data) {
        String encodeBase64 = new BASE64Encoder().encode(data);
        // Only these two characters change; '=' padding is kept as the encoder produced it.
        String safeBase64Str = encodeBase64.replace('+', '-');
        safeBase64Str = safeBase64Str.replace('/', '_');
        return safeBase64Str;
    }
    
    /**
     * 进行URL安全的BASE64Decode
     * 
     * @param safeBase64Str
     * @return
     * @throws IOException
     */
    public static byte[] safeUrlBase64Decode(String safeBase64Str)
            throws IOException {
        String base64Str = safeBase64Str.replace('-', '+');
        base64Str = base64Str.replace('_', '/');

        // Padding is restored so the decoder sees a multiple of 4: a 22-character input has mod4 =
        // 2 and gets "====".substring(2), "==", to reach 24.
        int mod4 = base64Str.length() % 4;
        if (mod4 > 0) {
            base64Str = base64Str + "====".substring(mod4);
        }
        System.out.println(base64Str);
        return new BASE64Decoder().decodeBuffer(base64Str);
    }

}
