package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in, not a device: the IC card data (field 55, EMV TLV in hex) that a stand-in reader sends for the
 * StandInCard when it is read as an IC or contactless card: amount, currency, date, type, the reader's unpredictable
 * number, the card sequence number, the card's track 2 equivalent, and a cryptogram over them under the reader's
 * data key (the card's own key is not there to have).
 */
public final class IccData {

    private IccData() {
    }

    /** Field 55 for a read of amountFen (0 for a balance query); dataKey is the data (track) key the app loaded. */
    public static String field55(long amountFen, byte[] dataKey) {
        String amount = String.format("%012d", amountFen);
        String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        String random = ReaderCrypto.randomHex(4);
        String seq = StandInCard.sequence();
        seq = seq.length() > 2 ? seq.substring(seq.length() - 2) : seq;
        String t2 = StandInCard.track2().replace('=', 'D');
        if (t2.length() % 2 != 0) t2 += "F";
        String cryptogram = "";
        if (dataKey != null) {
            byte[] e = ReaderCrypto.des3(dataKey, ReaderCrypto.hex(amount + random.substring(0, 4)), true);
            cryptogram = tlv("9F26", ReaderCrypto.hex(e));
        }
        return cryptogram + tlv("9F02", amount) + tlv("5F2A", "0156") + tlv("9A", date) + tlv("9C", "00")
                + tlv("9F37", random) + tlv("5F34", seq) + tlv("57", t2);
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }
}
