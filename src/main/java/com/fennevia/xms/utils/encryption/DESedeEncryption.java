package com.fennevia.xms.utils.encryption;

import android.util.Log;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESedeEncryption {
    private static final String DEBUG_TAG = "DESedeEncryption";

    private byte[] mEncryptionKey;

    /**
     * Algorithm
     */
    public static final String DESEDE_ALGORITHM = "DESede";

    /**
     * Encryption Scheme
     */
    public static final String DESEDE_ENCRYPTION_SCHEME = "DESede/ECB/NoPadding";

    /**
     * Instance to the cipher
     */
    private Cipher mCipher;

    /**
     * Key specification for Triple DES Algorithm
     */
    private KeySpec mKeySpec;

    /**
     * Instance to the key factory
     */
    private SecretKeyFactory mSecretKeyFactory;

    /**
     * Key for encryption/decryption
     */
    private SecretKey mSecretKey;

    /**
     * Encryption scheme defined for Triple DES Algorithm
     */
    private String mEncryptionScheme;

    /**
     * Constructor method
     *
     * @param key Triple DES key
     * @throws Exception should initialize properly otherwise throws an exception
     */
    public DESedeEncryption(byte[] key) throws Exception {
        /** Key should be in byte array */
        this.mEncryptionKey = key;

        /** Encryption scheme specified during initialization */
        this.mEncryptionScheme = DESEDE_ENCRYPTION_SCHEME;

        /**
         * Initialize cipher.
         * An exception occurs if the algorithm specified is wrong
         */
        mCipher = Cipher.getInstance(mEncryptionScheme);

        /**
         *  Specifies the key with which we want to create the key specification
         */
        mKeySpec = new DESedeKeySpec(mEncryptionKey);

        /**
         *  Instance to the keyfactory. Can throw exception on a wrong algorithm
         */
        mSecretKeyFactory = SecretKeyFactory.getInstance(DESEDE_ALGORITHM);

        /**
         *  created the secret key based on the specification provided
         */
        mSecretKey = mSecretKeyFactory.generateSecret(mKeySpec);
    }

    /**
     * Method that encrypts the input source data
     *
     * @param source Input data that needs to be encrypted
     * @return returns the encrypted data, or null on failure
     */
    public byte[] encrypt(byte[] source) {
        try {
            /**
             *  Encrypt using the initialized encryption scheme i.e, Triple DES Algorithm
             */
            mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);

            /**
             * Cipher.doFinal method will result in the actual encryption
             * 			requires that the text must be a byte array
             */
            return mCipher.doFinal(source);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.toString());
            return null;
        }
    }

    /**
     * Method that decrypts the data supplied. Appropriate algorithm should match
     * 			the encryption algorithm
     *
     * @param dest Encrypted data
     * @return returns the decrypted data, or null on failure
     */
    public byte[] decrypt(byte[] dest) {
        try {
            /** Initialize the cipher with the encryption scheme */
            mCipher.init(Cipher.DECRYPT_MODE, mSecretKey);

            /**
             *  Decrypt the data and send back the result
             */
            return mCipher.doFinal(dest);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.toString());
            return null;
        }
    }

}
