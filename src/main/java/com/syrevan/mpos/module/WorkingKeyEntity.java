/*
 * Describes a working key. Two enums name the key kind and the algorithm mode, and the nested
 * WorkingKey bundles a kind, the key ciphertext, its key-check-value and a slot index, all fixed
 * by its constructor and exposed only through getters.
 */
package com.syrevan.mpos.module;

public class WorkingKeyEntity {
    // 工作密钥类型
    public enum WorkKeyTypeEnum {
        //PIN密钥
        PINKEY,
        //MAC密钥
        MACKEY,
        //TD密钥
        TDKKEY
    }
    // 算法模式
    public enum AlgModeEnum {
        NONE,
        DES,
        TDES
    }
    public static class WorkingKey {

        private WorkKeyTypeEnum wKeyType;
        /**
         * 密码键盘独立密钥索引
         */
        private int index = -1;
        /**
         * 工作密钥密文
         */
        private byte[] data;
        /**
         * 工作密钥对应的key-check-value
         */
        private byte[] checkValue;

        public WorkingKey(WorkKeyTypeEnum wKeyType, byte[] text, byte[] checkValue, int index){
            this.wKeyType = wKeyType;
            this.data = text;
            this.checkValue = checkValue;
            this.index = index;
        }

        /** 返回密钥类型 */
        public WorkKeyTypeEnum getType() {
            return wKeyType;
        }

        /** 获取工作密钥密文 */
        public byte[] getText() {
            // getText and getData return the same stored array, so a change made through either
            // one shows in both.
            return data;
        }

        /** 获取工作密钥密文 */
        public byte[] getData() {
            return data;
        }

        /**
         * 获取工作密钥对应的key-check-value
         */
        public byte[] getCheckValue() {
            return checkValue;
        }

        /**
         * Returns the index field passed to the constructor.
         */
        public int getmKeyIndex() {
            return index;
        }
    }

}
