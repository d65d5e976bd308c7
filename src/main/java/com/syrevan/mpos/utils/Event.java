/*
 * Collects the result, state and failure enums passed back through event callbacks. The interface
 * holds only nested enums. Most carry Chinese text read through getDesc, while the card,
 * transaction and flow enums carry int codes read through getType or getFlow.
 */
package com.syrevan.mpos.utils;

/**
 * Description:事件通道.
 */
public interface Event {
     enum OpenResEnum {
        SUCCESS,
        FAIL
    }

     enum OprResEnum {
        SUCCESS("成功"),
        ERROR_ARGUMENT("参数错误"),
        ERROR_OTHER("其它错误");

        private OprResEnum(String desc) {
            this.desc = desc;
        }

        private String desc;

        public String getDesc() {
            return desc;
        }
    }

     enum SetTLVResEnum {
        SUCCESS("操作成功"),
        PARAMETER_ERROR("参数错误"),
        OTHER_ERROR("其它错误");

        private SetTLVResEnum(String desc) {
            this.desc = desc;
        }

        private String desc;

        public String getDesc() {
            return desc;
        }
    }

      /**
       * The name argument is dropped by the constructor. getName returns the constant's own name,
       * so COMPOSITE yields "COMPOSITE", not the text passed in.
       */
      enum  CardReadTypeEnum {
         MSR(0x00, "MSR"),      // 刷卡
         IC(0x01, "IC"),        // 插卡
         RFID(0x02, "RFID"),     // 挥卡
         COMPOSITE(0x03, "复合卡");  // 复合卡
         private int type;

         private CardReadTypeEnum(int type, String name) {
             this.type = type;
         }

         public int getType() {
             return type;
         }

         public String getName() {
             return this.name();
         }
     }

      /**
       * Uses the same codes 0 to 3 as CardReadTypeEnum, but it is a separate type, so a value of
       * one cannot be passed where the other is expected.
       */
      enum EmvCardTypeEnum {
         MSR(0x00), //刷卡
         IC(0x01),  //插卡
         RFID(0x02), //挥卡,
         COMPOSITE(0x03);

         private int type;

         EmvCardTypeEnum(int type) {
             this.type = type;
         }

         public int getType() {
             return type;
         }

     }

     /**
      * getType codes: plain purchase 0, balance query 1, and the two electronic-cash variants 2
      * and 3.
      */
     enum EmvTransTypeEnum {
         CONSUME(0x00),//消费
         BALANCES(0x01),//查询
         EC_CONSUME(0x02),//圈存-消费
         EC_BALANCES(0x03);//圈存-查询

         private int type;

         EmvTransTypeEnum(int type) {
             this.type = type;
         }

         public int getType() {
             return type;
         }
     }

     /**
      * getFlow returns 0 for the full EMV flow and 1 for the simplified one.
      */
     enum EmvTransFlowEnum {
         FLOW_ALL(0x00),//完整流程
         FLOW_SIMPLE(0x01);//简洁流程

         private int flow;

         EmvTransFlowEnum(int type) {
             this.flow = type;
         }

         public int getFlow() {
             return flow;
         }
     }

     enum  EmvResEnum {
        DECLINE("交易拒绝 "),
        SUSPEND("交易中止"),
        CANCEL("交易取消");

        private EmvResEnum(String desc) {
            this.desc = desc;
        }

        private String desc;

        public String getDesc() {
            return desc;
        }
    }

     /**
      * Reports whether a card is present in the slot: present, absent, or some other error.
      */
     enum ICCardStateEnum {
        CARD_IN_POSTION("卡在位"),
        CARD_NOT_IN_POSTION("卡不在位"),
        OTHER_ERROR("其他错误");

        private ICCardStateEnum(String desc) {
            this.desc = desc;
        }

        private String desc;

        public String getDesc() {
            return desc;
        }
    }

    /** ic卡上电状态枚举值*/
     enum PowerEnum {
        SUCCESS("上电成功"),
        FAIL("上电失败");

        private PowerEnum(String desc) {
            this.desc = desc;
        }

        private String desc;

        public String getDesc() {
            return desc;
        }
    }

    /** write接口传递的操作码 */
     enum  OperateCodeEnum {
        CLEAR_ALL,    //清除buffer
        ADD_ITEM   //项目添加
    }

    /** 寻卡失败*/
     enum  CardReaderFailEnum {
        CANCEL_READ_CARD("取消读卡"),
        READ_CARD_TIMEOUT("读卡超时"),
        READ_CARD_ERROR("读卡失败"),
        OTHER_ERROR("其它错误"),
        NOT_INIT("未初始化"),
        BAD_STATE("请勿重复寻卡"),
        HAS_SEAR("已寻卡"),
        CANCEL_SEAR("取消寻卡");

        private CardReaderFailEnum(String desc) {
            this.desc = desc;
        }

        private String desc;

        public String getDesc() {
            return desc;
        }
    }

    /** 输入pin失败*/
     enum InputPinFailEnum {
        CANCEL_INPUT("取消输入"),
        INPUT_TIMEOUT("等待超时"),
        INPUT_TIMEOUTING("处理中"),
        PINKEY_NOT_EXIST("密钥不存在"),
        ENTER_BYPASS("直接确认键"),
        OTHER_ERROR("其它错误");

        private InputPinFailEnum(String desc) {
            this.desc = desc;
        }

        private String desc;

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Names the link kind: classic Bluetooth SPP, Bluetooth 4.0 BLE, or other. The description is
     * kept in a field that has no getter.
     */
    enum ConnectType {
        SPP("传统蓝牙"),
        BLE("4.0蓝牙"),
        OTHER("其它");

        private ConnectType(String desc) {
            this.desc = desc;
        }

        private String desc;
    }

}
