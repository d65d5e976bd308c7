/*
 * Describes one POS card trade: get() maps a constant to an instance carrying an internal type, a
 * POS trade code, a display label and the backend transaction code. The isAllQuickPay,
 * isTerminalActivity and isBmTrade checks test only the stored type. The object moves between
 * components as a Parcelable, writing its four fields in a fixed order that the Parcel constructor
 * reads back. Setters let every field change after get(), including to values outside the listed
 * constants.
 */
package com.talnevel.dzgplus.data.trade;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PosTradeType extends UenTradeType implements Parcelable {

    public static final int STANDARD_PAY = 100;
    public static final int DEPOSIT = 89; //普通交易
    public static final int DEPOSIT_CASH_BACK = 200; //押金交易 -- 有返佣
    public static final int DEPOSIT_STANDARD = 201; //押金交易 -- 没有返佣
    public static final int VOUCHER = 202; //抵扣收款
    public static final int QUICK_PAY = 300;
    public static final int QUICK_PAY_UPGRADE = 301; //快捷交易升级版
    public static final int QUICK_PAY_TYPE_B = 302;
    public static final int QUICK_PAY_TYPE_C = 303;
    public static final int QUICK_PAY_TYPE_CONTACT_LESS = 304;

    public static final int BM_CREDIT_CARD_PAYMENT = 400;
    public static final int BM_TRANSFER = 401;
    public static final int BM_PHONE_RECHARGE = 402;
    public static final int BM_QUERY_BALANCE = 403;

    @IntDef({STANDARD_PAY, DEPOSIT_CASH_BACK, DEPOSIT_STANDARD,
            QUICK_PAY, QUICK_PAY_TYPE_B, QUICK_PAY_TYPE_C, QUICK_PAY_UPGRADE, VOUCHER,
            BM_CREDIT_CARD_PAYMENT, BM_TRANSFER, BM_PHONE_RECHARGE, BM_QUERY_BALANCE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PosEnum {
    }

    /**
     * Category tested by the is... methods; an instance built from DEPOSIT holds STANDARD_PAY
     * (100) here, not 89.
     */
    private int type;
    /**
     * The five quick-pay variants share "30", and the four BM trades leave it empty.
     */
    private String posTradeTypeCode;
    private String typeDesc;

    /**
     * Tells apart trades that share a trade code, e.g. QUICK_PAY uses 199055 while
     * QUICK_PAY_UPGRADE uses 201708041653.
     */
    private String tranCode;//后台对应的交易码

    private PosTradeType(@PosEnum int type, String posTradeTypeCode, String typeDesc, String tranCode) {
        this.type = type;
        this.posTradeTypeCode = posTradeTypeCode;
        this.typeDesc = typeDesc;
        this.tranCode = tranCode;
    }

    /**
     * Builds a new instance per call from a fixed table; a value with no case, such as 0, leaves
     * tradeType null, so null is returned and callers must check for it.
     */
    public static PosTradeType get(@PosEnum int type) {
        PosTradeType tradeType = null;
        switch (type) {
            case STANDARD_PAY:
                tradeType = new PosTradeType(STANDARD_PAY, "20", "普通收款", "199053");
                break;
            // Worked case: get(89) yields type 100 with trade code "89", so it fails all three
            // is... checks, exactly like STANDARD_PAY.
            case DEPOSIT://普通交易,类型仍记为普通收款
                tradeType = new PosTradeType(STANDARD_PAY, "89", "普通收款", "199053");
                break;
            case DEPOSIT_CASH_BACK:
                tradeType = new PosTradeType(DEPOSIT_CASH_BACK, "82", "押金付款", "199080");
                break;
            case DEPOSIT_STANDARD:
                tradeType = new PosTradeType(DEPOSIT_STANDARD, "50", "押金付款", "199080");
                break;
            case VOUCHER:
                tradeType = new PosTradeType(VOUCHER, "81", "抵扣收款", "199081");
                break;
            case QUICK_PAY:
                tradeType = new PosTradeType(QUICK_PAY, "30", "即时到", "199055");
                break;
            case QUICK_PAY_UPGRADE:
                tradeType = new PosTradeType(QUICK_PAY_UPGRADE, "30", "即时到", "201708041653");
                break;
            case QUICK_PAY_TYPE_B:
                tradeType = new PosTradeType(QUICK_PAY_TYPE_B, "30", "即时到B", "199060");
                break;
            case QUICK_PAY_TYPE_C:
                tradeType = new PosTradeType(QUICK_PAY_TYPE_C, "30", "优选付", "199070");
                break;
            case QUICK_PAY_TYPE_CONTACT_LESS:
                tradeType = new PosTradeType(QUICK_PAY_TYPE_CONTACT_LESS, "33", "手机pay", "201901");
                break;
            // BM trades carry an empty trade code, so only type and tranCode identify them.
            case BM_CREDIT_CARD_PAYMENT:
                tradeType = new PosTradeType(BM_CREDIT_CARD_PAYMENT, "", "信用卡还款", "708102");
                break;
            case BM_TRANSFER:
                tradeType = new PosTradeType(BM_TRANSFER, "", "卡卡转账", "708101");
                break;
            case BM_PHONE_RECHARGE:
                tradeType = new PosTradeType(BM_PHONE_RECHARGE, "", "话费充值", "708103");
                break;
            case BM_QUERY_BALANCE:
                tradeType = new PosTradeType(BM_QUERY_BALANCE, "", "余额查询", "199007");
                break;
        }
        return tradeType;
    }

    /**
     * 判断是否是快捷支付
     */
    public boolean isAllQuickPay() {
        // Matches the five quick-pay constants, 300 through 304.
        return this.type == QUICK_PAY
                || this.type == QUICK_PAY_UPGRADE
                || this.type == QUICK_PAY_TYPE_B
                || this.type == QUICK_PAY_TYPE_C
                || this.type == QUICK_PAY_TYPE_CONTACT_LESS;
    }

    public boolean isTerminalActivity() {
        // True for 200, 201 and 202; an instance from DEPOSIT is excluded because its stored type
        // is 100.
        return this.type == DEPOSIT_CASH_BACK || this.type == DEPOSIT_STANDARD || this.type == VOUCHER;
    }

    public boolean isBmTrade(){
        // True for the four BM constants, 400 through 403.
        return this.type ==BM_CREDIT_CARD_PAYMENT || this.type ==BM_PHONE_RECHARGE || this.type ==BM_QUERY_BALANCE || this.type ==BM_TRANSFER;
    }

    @Override
    public int getUenTradeType() {
        return UenTradeType.POS_TRADE_TYPE;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly; swapping two writeString calls
        // would swap those values on the receiving side without any error.
        dest.writeInt(this.type);
        dest.writeString(this.posTradeTypeCode);
        dest.writeString(this.typeDesc);
        dest.writeString(this.tranCode);
    }

    /**
     * Reads in the order writeToParcel wrote; it implicitly calls the no-arg base constructor, and
     * the base has no parcelled state to restore.
     */
    protected PosTradeType(Parcel in) {
        this.type = in.readInt();
        this.posTradeTypeCode = in.readString();
        this.typeDesc = in.readString();
        this.tranCode = in.readString();
    }

    public static final Creator<PosTradeType> CREATOR = new Creator<PosTradeType>() {
        @Override
        public PosTradeType createFromParcel(Parcel source) {
            return new PosTradeType(source);
        }

        @Override
        public PosTradeType[] newArray(int size) {
            return new PosTradeType[size];
        }
    };

    public int getType() {
        return type;
    }

    /**
     * Accepts any int without the PosEnum check, and changing it leaves the code, label and
     * tranCode as they were.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getPosTradeTypeCode() {
        return posTradeTypeCode;
    }

    public void setPosTradeTypeCode(String posTradeTypeCode) {
        this.posTradeTypeCode = posTradeTypeCode;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public String getTranCode() {
        return tranCode;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }
}
