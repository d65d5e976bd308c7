/*
 * Turns a terminal number and a device model name into a PosInfo for UenPosManager. The model name
 * may carry a "_UEN" suffix, which is removed before lookup. One switch maps each known name to a
 * PosType and sets two flags, whether the device connects directly and whether it takes PIN input.
 * A second switch gives the display name, and a PosInfo is built only when that name is non-empty,
 * so every unrecognised model name gives null. Both switches list the same 33 names.
 */
package com.talnevel.poslib;

import android.text.TextUtils;

import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.data.PosType;

public class UenPosUtil {
    /**
     * Marker separating the model name from any suffix; only the text before it is used for
     * lookup.
     */
    public static final String PREFIX_UEN = "_UEN";

    public static PosInfo getPosInfoByTerminalNoAndType(String terminalNo,String posType){
        PosInfo posInfo = null;
        // A null or empty type returns null before the switch, which would throw on a null String.
        if(TextUtils.isEmpty(posType)){
            return null;
        }

        PosType type = null;
        boolean isDirectConnect = false;
        String uuid = null;
        boolean hasInputPIN = false;

        // For example "P84_UEN" becomes "P84".
        if(posType.contains(PREFIX_UEN)){
            String[] types = posType.split(PREFIX_UEN);
            posType = types[0];
        }

        // Matching is exact and case-sensitive, so "p84" is unknown. For an unknown name type
        // stays null and both flags stay false, but the null return below means such a PosInfo is
        // never built.
        switch (posType){
            case "M188":
                type = PosType.BBPOS_M188;
                break;
            case "M368":
                type = PosType.BBPOS_M368;
                hasInputPIN = true;
                break;
            case "M380":
                type = PosType.BBPOS_M380;
                hasInputPIN = true;
                break;
            // Several names share one PosType: P84, P84-NFC and WM31 all map to P84 with direct
            // connection and PIN input, and V27 and P27-NFC both map to P27.
            case "P84":
            case "P84-NFC":
                type = PosType.P84;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "WM31":
                type = PosType.P84;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "V27":
            case "P27-NFC":
                type = PosType.P27;
                isDirectConnect = true;
                break;
            case "A80":
            case "A80-NFC":
                type = PosType.A80;
                isDirectConnect = true;
                break;
            case "i21B":
                type = PosType.I21B;
                isDirectConnect = true;
                break;
            // HM600 maps to PosType.M60, while the name "M60" maps to M60_A below.
            case "HM600":
                type = PosType.M60;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "M60":
            case "M60_A":
                type = PosType.M60_A;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "TY711":
                type = PosType.TY711;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            // This name and M188, M368 and M380 leave isDirectConnect false. M188, V27/P27-NFC,
            // A80, i21B, ICSKTPOS, SR50F, BC003 and QR10 leave hasInputPIN false.
            case "ICSKTPOS":
                type = PosType.ITRONAUDIO;
                break;
            case "SR50F":
                type = PosType.SR50F;
                isDirectConnect = true;
                break;
            case "MP46":
                type = PosType.MP46;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "MP60":
                type = PosType.MP60;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "MP63":
                type = PosType.MP63;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "BC003":
            case "BC003_MD":
                type = PosType.BC003;
                isDirectConnect = true;
                break;
            case "MP36":
                type = PosType.MP36;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "QR10":
                type = PosType.QR10;
                isDirectConnect = true;
                break;
            case "UPOS_QPOS":
                type = PosType.UPOS;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "F80":
                type = PosType.F80;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "HM30":
                type = PosType.HM30;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "ME30":
                type = PosType.ME30;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "ME32":
                type = PosType.ME32;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "M2":
                type = PosType.M2;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "M5":
                type = PosType.M5;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "K205":
                type = PosType.K205;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
            case "KS01":
                type = PosType.KS01;
                isDirectConnect = true;
                hasInputPIN = true;
                break;
        }
        // Looked up with the suffix already removed. An empty result marks the name as unknown, so
        // no PosInfo is made and null is returned.
        String posdisplyName = getPosDisplayName(posType);
        if(!TextUtils.isEmpty(posdisplyName)){
            // uuid is always null here; the display name may differ from the model name, for
            // example "P84(P8)".
            posInfo = new PosInfo(terminalNo, type, posdisplyName,uuid, isDirectConnect, hasInputPIN);
        }
        return posInfo;
    }

    /**
     * Returns null for null or empty input, "" for an unknown name, and otherwise the label shown
     * for that model.
     */
    public static String getPosDisplayName(String posType){
        if(TextUtils.isEmpty(posType)){
            return null;
        }

        // Starts as "" so that any name without a case gives an empty, not null, result.
        String posdisplyName = "";
        switch (posType){
            case "M188":
                posdisplyName = "M188";
                break;
            case "M368":
                posdisplyName = "M368";
                break;
            case "M380":
                posdisplyName = "M380";
                break;
            case "P84":
            case "P84-NFC":
                // Display names are not always the input name: P84 variants show "P84(P8)", V27
                // and P27-NFC show "P27", ICSKTPOS shows "I21", UPOS_QPOS shows "UPOS", and
                // A80-NFC shows "A80".
                posdisplyName = "P84(P8)";
                break;
            case "V27":
            case "P27-NFC":
                posdisplyName = "P27";
                break;
            case "WM31":
                posdisplyName = "WM31";
                break;
            case "A80-NFC":
            case "A80":
                posdisplyName = "A80";
                break;
            case "M60":
                posdisplyName = "M60";
                break;
            case "M60_A":
                posdisplyName = "M60_A";
                break;
            case "HM600":
                posdisplyName = "HM600";
                break;
            case "i21B":
                posdisplyName = "i21B";
                break;
            case "TY711":
                posdisplyName = "TY711";
                break;
            case "ICSKTPOS":
                posdisplyName = "I21";
                break;
            case "SR50F":
                posdisplyName = "SR50F";
                break;
            case "UPOS_QPOS":
                posdisplyName = "UPOS";
                break;
            case "MP46":
                posdisplyName = "MP46";
                break;
            case "MP60":
                posdisplyName = "MP60";
                break;
            case "MP63":
                posdisplyName = "MP63";
                break;
            case "BC003":
                posdisplyName = "BC003";
                break;
            case "BC003_MD":
                posdisplyName = "BC003_MD";
                break;
            case "MP36":
                posdisplyName = "MP36";
                break;
            case "QR10":
                posdisplyName = "QR10";
                break;
            case "F80":
                posdisplyName = "F80";
                break;
            case "HM30":
                posdisplyName = "HM30";
                break;
            case "ME30":
                posdisplyName = "ME30";
                break;
            case "ME32":
                posdisplyName = "ME32";
                break;
            case "M2":
                posdisplyName = "M2";
                break;
            case "M5":
                posdisplyName = "M5";
                break;
            case "K205":
                posdisplyName = "K205";
                break;
            case "KS01":
                posdisplyName = "KS01";
                break;
        }
        return posdisplyName;
    }

}
