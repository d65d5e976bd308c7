package com.talnevel.poslib.data;

/**
 * String identifiers for terminals. MachineType holds model codes and DisplayName holds the names
 * shown to users. Entries with the same field name can carry different text, for example
 * BlueV27Emv, which is "V27" here and "P27" as a display name.
 */
public interface Constant {

    /**
     * Many values equal a PosType constant name, such as "MP60" or "K205". Others do not: "M188",
     * "i21B" with its lowercase i, and the hyphenated NFC names. So PosType.valueOf cannot be
     * applied to every value.
     */
    interface MachineType {

        /**
         * TY711 pos type
         */
        String TY711 = "TY711";

        /**
         * SR50F POS type
         */
        String SR50F = "SR50F";

        /**
         * M60 POS type
         */
        String M60 = "M60";

        /**
         * M60_A,M60浮动MPOS,使用SDK A60,支持非接
         */
        String M60_A = "M60_A";

        /**
         * i21B POS type
         */
        String I21B = "i21B";

        /**
         * A80 POS type
         */
        String A80 = "A80";

        /**
         * A80 T1 POS type
         */
        String A80_NFC = "A80-NFC";

        /**
         * M18 Bendi POS type
         */
        String BlueBBposEmv = "M188";

        /**
         * M18-Pad Bendi POS type
         */
        String BlueBBposPad = "M368";

        /**
         * M18-Pad Bendi POS type
         */
        String BlueBBposPad_M380 = "M380";
        /**
         * P84 Bendi POS type
         */
        String BlueP84Emv = "P84";
        /**
         * The hyphen means this cannot match any PosType constant name.
         */
        String BlueP84NFC = "P84-NFC";
        /**
         * V27 Bendi POS type
         */
        String BlueV27Emv = "V27";
        /**
         * P27 Bendi POS type
         */
        String BlueP27NFC = "P27-NFC";
        /**
         * WM31 USB  POS type
         */
        String BlueWM31 = "WM31";

        /**
         * BC003 POS type
         */
        String BC003 = "BC003";

        /**
         * BC003 CQ540 外置模块用的时候，和Md633 SDK通信
         */
        String BC003_MD = "BC003_MD";

        /**
         * MP46
         */
        String MP46 = "MP46";

        /**
         * MP36
         */
        String MP36 = "MP36";

        /**
         * QR10
         */
        String QR10 = "QR10";

        /**
         * MP60 POS type
         */
        String MP60 = "MP60";

        //HM600
        String HM600 = "HM600";
        //HM30
        String HM30 = "HM30";
        //K205 蓝牙连接
        String K205 = "K205";

        /**
         * UPos ME30
         */
        String ME30 = "ME30";

        /**
         * upos me32
         */
        String ME32 = "ME32";

        /**
         * MP63 POS type
         */
        String MP63 = "MP63";

        /**
         * 国都pos新板子
         */
        String UPOS_QPOS = "UPOS_QPOS";

        /**
         * Same text as PosType.F80, which the factory maps to the same adapter as BC003.
         */
        String F80 = "F80";

        /**
         * Same text as PosType.KS01.
         */
        String KS01 = "KS01";


        /**
         * M2 POS type
         */
        String M2 = "M2";

        /**
         * Same text as PosType.M5, which shares an adapter with M2.
         */
        String M5 = "M5";

        /**插电Upos*/
        String ICSKTPOS = "ICSKTPOS";


    }

    //厂商的其它名字
    interface DisplayName {
        /**
         * TY711 pos type
         */
        String TY711 = "TY711";
        /**
         * M60 POS type
         */
        String M60 = "M60";
        /**
         * A80 POS type
         */
        String A80 = "A80";
        /**
         * i21B POS type
         */
        String I21B = "i21B";
        /**
         * M18 Bendi POS type
         */
        String BlueBBposEmv = "M188";
        /**
         * M18-Pad Bendi POS type
         */
        String BlueBBposPad = "M368";
        /**
         * M18-Pad Bendi ,A80 POS type
         */
        String BlueBBposPad_M380 = "M380";
        /**
         * P84 Bendi POS type
         */
        String BlueP84Emv = "P84(P8)";
        /**
         * V27 Bendi POS type
         */
        String BlueV27Emv = "P27";

        /**
         * WM31 USB  POS type
         */
        String BlueWM31 = "WM31";

        /**
         * BC003 POS type
         */
        String BC003 = "BC003";

        /**
         * BC003 CQ540 外置模块用的时候，和Md633 SDK通信
         */
        String BC003_MD = "BC003_MD";

        /**
         * F80 POS type
         */
        String F80 = "F80";
        /**
         * MP46
         */
        String MP46 = "MP46";

        /**
         * Matches the MachineType value exactly.
         */
        String MP36 = "MP36";

        /**
         * QR10
         */
        String QR10 = "QR10";
        /**
         * MP60 POS type
         */
        String MP60 = "MP60";

        /**
         * Matches the MachineType value exactly.
         */
        String HM600 = "HM600";

        /**
         * HM30
         */
        String HM30 = "HM30";

        /**
         * upos type
         */
        String UPOS_New = "UPOS";

        /**
         * upos type
         */
        String QPOS_3_0 = "UPOS";

        /**
         * 蓝斯的Pos type
         */
        String XPOSEMV = "Xpos";

        /**
         * 蓝斯的Pos new
         */
        String NewLandEmv = "Newpos";


        /**
         * 中信保的Pos type
         */
        String ZXBEmv = "ZXB";

        /**
         * 校验Pos typ
         */
        String BPOSSmart = "Bpos";

        /**
         * Matches the MachineType value exactly.
         */
        String K205 = "K205";

        //ME30
        String ME30 = "ME30";
        //ME32
        String ME32 = "ME32";
        //MP63-BB
        String MP63 = "MP63";

        /**
         * M2 POS type
         */
        String M2 = "M2";

        String M5 = "M5";

        String SR50F = "SR50F";

        /**
         * Keeps the underscore form. It is the PosType constant name, not a separate display text.
         */
        String M60_A = "M60_A";

        String KS01 = "KS01";


        /**插电Upos*/
        String SKTPOS = "I21";

        /**
         * Same text as SKTPOS, just as UPOS_New and QPOS_3_0 are both "UPOS". A reverse lookup by
         * display name cannot tell these pairs apart.
         */
        String ICSKTPOS = "I21";

    }
}
