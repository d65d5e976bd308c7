package com.dorvovan.mpos;

/**
 * Keys into the trade-result Bundle given to onTradeResult. The trailing comments state each
 * value's type, so read values with the matching getter.
 */
public class TradeResultConstrants {

    public static final String BRUSH_TYPE = "brushType";//如果是磁条卡 brushType 里面的内容具体如下：【 Track2 】代表二磁道信息，只取了卡号；【 Track3. 】代表三磁道信息。  Integer
    public static final String CARD_TYPE = "cardType";//String
    public static final String CARD_NUM = "cardNum";//String
    public static final String ENCRYPTED_TRACK3 = "encTrack3";//如果为Null，返回空格数据(" ")，否则返回经过加密的三磁道数据；String
    public static final String CARDHOLDER_NAME = "cardHolderName";//持卡人姓名，卡上有相关信息时返回，字节的数据经过 Hex 编码处理；String
    public static final String CARD_SERIAL_NO = "cardSerialNo";//String
    public static final String EXPIRY_DATE = "expiryDate";//String
    public static final String ENCRYPTED_TRACK2 = "encTrack2";//如果为Null，返回空格数据(" ")，否则返回经过加密的二磁道数据；String
    public static final String PIN_BLOCK = "pinblock";//要下载的正式环境工作密钥，字节的数据经过 Hex 编码处理；String
    public static final String ICC_DATA = "iccData";// String
}
