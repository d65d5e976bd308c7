/*
 * Groups the enums used for cryptographic operations: DES strength, encrypt or decrypt direction,
 * MAC and track algorithm codes, and failure reasons with Chinese descriptions. The interface
 * declares no methods, so its nested enums are all it provides.
 */
package com.syrevan.mpos.utils;

public interface AlgorithUtil {
    public enum DesAlgorithmModeEnum {
        /**
         * 不支持
         */
        NONE,

        /**
         * single DES
         */
        DES,

        /**
         * 3DES
         */
        TDES
    }

    public enum DesModeEnum {
        /**
         * 加密
         */
        ENCRYPT,
        /**
         * 解密
         */
        DECRYPT
    }


    /**
     * The declaration order does not match the codes: UNIONPAY is 2, X919 is 0, EMV2000 is 3 and
     * MAC9606 is 1. Use getAlgType, not ordinal(), when a numeric code is needed.
     */
    public enum MacTypeEnum {

        /**
         * 银联Mac算法
         */
        UNIONPAY(2),

        /**
         * X9.19算法
         */
        X919(0),

        EMV2000(3),

        MAC9606(1);

        private MacTypeEnum(int desc) {
            algType=desc;
        }

        private int algType;

        public int getAlgType() {
            return algType;
        }

    }

    /**
     * getDesc returns a Chinese message for each failure, such as the text for an unsupported
     * algorithm or a missing key.
     */
    public enum EncryptionFailEnum {

        PARAMETER_ERROR("参数错误"),

        ALGORITHM_NOTSUPPORT("算法不支持"),

        KEY_NOT_EXIST("密钥不存在"),

        DATA_LENGTH_ERROR("数据长度错误"),

        OTHER_ERROR("其它错误");

        private String desc;

        private EncryptionFailEnum(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }


    /**
     * Here the codes from getAlgType happen to follow the declaration order, 0 to 3. The MAC9606
     * constant is separate from the MacTypeEnum constant of the same name, which carries code 1.
     */
    public enum TrackAlgModeEnum {

        /**
         * 基于银联标准分散密钥算法
         */
        STANDER_UNIONPAY_ALGORITH(0),

        /**
         * 全磁道加密算法
         */
        FULL_TRACK_ENCRYPTION(1),

        /**
         * 定长秘钥加密
         */
        FIXED_KEY_ENCRYPTION(2),

        /**
         * 9606算法
         */
        MAC9606(3);

        private TrackAlgModeEnum(int desc) {
            algType=desc;
        }

        private int algType;

        public int getAlgType() {
            return algType;
        }
    }
}
