/*
 * Maps an integer trade kind to a fixed record of a type number, a trade code, a description and
 * an internal tranCode. The record can be passed between Android components as a Parcelable.
 * Outside code can only build one through fromCode, which returns null for any kind not in its
 * table. The isRealtimeType, isDepositType and isCardType checks group a record by its stored type
 * number. writeToParcel and the Parcel constructor carry the four fields in one fixed order.
 */
package com.talnevel.dzgplus.data.pos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * pos 交易类型
 */
public class PosTradeType extends PosTradeTypeBase implements Parcelable {
    /**
     * Group number read by the three is...Type checks. For most kinds it equals the kind passed to
     * fromCode, but kind 89 stores 100.
     */
    private int type;

    /**
     * Empty for the 400–403 kinds, so an empty code is a normal value here and not a sign of a
     * failed lookup.
     */
    private String posTradeTypeCode;    //交易码Code
    private String typeDesc;            //交易描述
    private String tranCode;            //内部tranCode


    private PosTradeType(int type, String posTradeTypeCode, String typeDesc, String tranCode) {
        this.type = type;
        this.posTradeTypeCode = posTradeTypeCode;
        this.typeDesc = typeDesc;
        this.tranCode = tranCode;
    }

    /**
     * Builds a new instance on each call and returns null for any kind without a case, so callers
     * must check for null. Example: fromCode(201) gives type 201, code "50" and tranCode "199080",
     * so isDepositType() is true. fromCode(89) and fromCode(100) both give type 100 and differ
     * only in the code, "89" against "20", so none of the group checks match either one.
     */
    public static PosTradeType fromCode(int tradeKind) {
        PosTradeType posTradeType = null;
        switch (tradeKind) {
            case 89:
                posTradeType = new PosTradeType(100, "89", "普通收款", "199053");
                break;
            case 100:
                posTradeType = new PosTradeType(100, "20", "普通收款", "199053");
                break;
            case 200: //定金
                posTradeType = new PosTradeType(200, "82", "押金付款", "199080");
                break;
            case 201://定金
                posTradeType = new PosTradeType(tradeKind, "50", "押金付款", "199080");
                break;
            case 202://定金
                posTradeType = new PosTradeType(202, "81", "抵扣收款", "199081");
                break;
            case 300: //即时到
                posTradeType = new PosTradeType(tradeKind, "30", "即时到", "199055");
                break;
            case 301: //即时到new
                posTradeType = new PosTradeType(tradeKind, "30", "即时到", "201708041653");
                break;
            case 302://即时到B
                posTradeType = new PosTradeType(tradeKind, "30", "即时到B", "199060");
                break;
            case 303://优选付
                posTradeType = new PosTradeType(tradeKind, "30", "优选付", "199070");
                break;
            case 304:
                posTradeType = new PosTradeType(tradeKind, "33", "手机pay", "201901");
                break;
            case 400://信用卡还款
                posTradeType = new PosTradeType(tradeKind, "", "信用卡还款", "708102");
                break;
            case 401://卡卡转账
                posTradeType = new PosTradeType(tradeKind, "", "卡卡转账", "708101");
                break;
            case 402://话费充值
                posTradeType = new PosTradeType(tradeKind, "", "话费充值", "708103");
                break;
            case 403://余额查询
                posTradeType = new PosTradeType(tradeKind, "", "余额查询", "199007");
                break;
            default:
                break;
        }
        return posTradeType;
    }

    /**
     * True for the five kinds 300 to 304. All of them carry trade code "30" except 304, which
     * carries "33".
     */
    public boolean isRealtimeType() {
        return type == 300
                || type == 301
                || type == 302
                || type == 303
                || type == 304;
    }

    public boolean isDepositType() {
        return type == 200
                || type == 201
                || type == 202;
    }


    /**
     * True for kinds 400 to 403, the same kinds whose trade code is empty.
     */
    public boolean isCardType() {
        return type == 400 ||
                type == 402 ||
                type == 403 ||
                type == 401;
    }


    @Override
    public String toString() {
        return "PosTradeType{" +
                "type=" + type +
                ", posTradeTypeCode='" + posTradeTypeCode + '\'' +
                ", typeDesc='" + typeDesc + '\'' +
                ", tranCode='" + tranCode + '\'' +
                '}';
    }

    /**
     * Returns the constant 1 for every instance, whatever its type.
     */
    @Override
    public int getTradeKind() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparcels through the Parcel constructor, so a record keeps its type and codes after it
     * crosses a Parcel.
     */
    public static final Parcelable.Creator<PosTradeType> CREATOR = new Parcelable.Creator<PosTradeType>() {
        @Override
        public PosTradeType[] newArray(int size) {
            return new PosTradeType[size];
        }

        @Override
        public PosTradeType createFromParcel(Parcel source) {
            return new PosTradeType(source);
        }
    };

    /**
     * Overrides the empty base method. The write order must stay int, code, description, tranCode,
     * matching the reads in the Parcel constructor; otherwise the fields come back shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.posTradeTypeCode);
        dest.writeString(this.typeDesc);
        dest.writeString(this.tranCode);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected PosTradeType(Parcel in) {
        this.type = in.readInt();
        this.posTradeTypeCode = in.readString();
        this.typeDesc = in.readString();
        this.tranCode = in.readString();
    }

    public int getType() {
        return type;
    }

    public String getPosTradeTypeCode() {
        return posTradeTypeCode;
    }

    public String getTranCode() {
        return tranCode;
    }
}
