// Stand-in for the MF mpos SDK's CommEnum: the enums the MfPosAdapter passes and compares.
package com.mf.mpos.pub;

public class CommEnum {

    public enum CONNECTMODE { BLUETOOTH }

    /** Result of one exchange with the reader. */
    public enum COMMRET { NOERROR, NOTCONNECT }

    public enum KEYINDEX { INDEX0 }

    /** DOUBLEMAG: PIN key, MAC key and track key in one block, in that order. */
    public enum WORKKEYTYPE { DOUBLEMAG }

    public enum TRANSTYPE { FUNC_SALE, FUNC_BALANCE }

    public enum MACALG { ENCRYPTION_MAC_X919 }

    /** The key that ended a keypad entry. */
    public enum POSKEYTYPE { OK, CANCEL }
}
