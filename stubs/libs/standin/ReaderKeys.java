package standin;

/**
 * Stand-in, not a device: the key store and card reading of a stand-in card reader (used by the DaTrend and
 * DynamiCode stand-ins): it keeps the PIN, MAC and track (data) keys loaded, reads StandInCard's card with its
 * track 2 encrypted under the track key and, for a chip or contactless card, its EMV data; the PIN block binds the
 * card last read.
 */
public final class ReaderKeys {
    private byte[] pinKey;
    private byte[] macKey;
    private byte[] trackKey;
    private String lastPan;
    private int transactionCounter;

    /** Keeps the three keys (hex, each optionally followed by its check value); false, keeping none, if one is bad. */
    public boolean load(String pin, String mac, String track) {
        try {
            byte[] p = ReaderCrypto.key(pin), m = ReaderCrypto.key(mac), t = ReaderCrypto.key(track);
            pinKey = p;
            macKey = m;
            trackKey = t;
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public boolean hasKeys() {
        return pinKey != null;
    }

    public void forgetCard() {
        lastPan = null;
    }

    /** The card presented: its number, encrypted track 2 (hex), and EMV data (hex, null for a stripe). */
    public String[] readCard(long amountFen) {
        lastPan = StandInCard.pan();
        String icData = "MAG".equals(StandInCard.type()) ? null : ReaderCrypto.hex(ChipData.pack(ChipData.read(amountFen, ++transactionCounter)));
        return new String[]{lastPan, ReaderCrypto.hex(ReaderCrypto.encryptTrack(trackKey, StandInCard.track2())), icData};
    }

    /** The PIN block (hex) of pin for the card last read; null without a card or key. */
    public String pinBlock(String pin) {
        if (lastPan == null || pinKey == null) return null;
        return ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, pin, lastPan));
    }

    /** The MAC (hex) of data (hex); null without a key. */
    public String mac(String data) {
        if (macKey == null) return null;
        return ReaderCrypto.hex(ReaderCrypto.ecbMac(macKey, ReaderCrypto.hex(data)));
    }
}
